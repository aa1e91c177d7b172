/*
 * Keeps a fixed list of usage counter keys stored in ConfigStore. At most once per 24 hours, it
 * packs the non-zero counters into KeyInfo entries and hands them to the registered
 * StatisticsReporter. setSubmitter must be called before submitIfDue runs, and
 * StatisticsReporter's constructor does this. The counters are zeroed by resetKeys only after
 * SubmitHandler sees a success reply, so unconfirmed counts keep adding up.
 */
package com.garbelix.flash.engine.statistics;

import FGC.KeyInfo;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;

import java.util.Vector;

public final class StatisticsManager {

    /**
     * Order matters: each key's report id is its 1-based index, so k35, placed 19th, is sent as 19
     * and k19 is sent as 20.
     */
    public static String[] statKeys = { "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", "k11", "k12", "k13", "k14", "k15", "k16", "k17",
            "k18", "k35", "k19", "k20", "k21", "k22", "k23", "k24", "k25", "k26", "k27", "k28", "k29", "k30", "k31", "k32", "k33", "k34"
    };
    private static StatisticsManager instance = new StatisticsManager(); // 唯一实例

    private StatisticsReporter submitter;

    public static StatisticsManager getInstance() {
        Logger.debug("StatisticsManager", "getInstance");
        return instance;
    }
    
    public final void setSubmitter(StatisticsReporter submitter) {
        this.submitter = submitter;
    }
    
    public final boolean submitIfDue() {
        Logger.debug("StatisticsManager", "submit");
        boolean rs = false;

        long lastTime = ConfigStore.getLong("submit_time");
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastTime;
        Logger.debug("StatisticsManager", "isNeedSubmit, lastTime = " + lastTime);
        Logger.debug("StatisticsManager", "isNeedSubmit, interval = " + interval / 1000.0 + " s");
        Logger.debug("StatisticsManager", "isNeedSubmit, interval = " + interval / 1000.0 / 60.0 / 60.0 + " h");
        boolean needSubmit = false;
        // submit at most once every 24 hours
        if (Math.abs(interval) > 86400000L) {
            // The timestamp is saved before sending, so a failed send waits another day. Math.abs
            // also lets a clock moved back by more than a day trigger a send.
            ConfigStore.putLong("submit_time", currentTime);

            needSubmit = true;
        }
        rs = needSubmit;

        
        if(rs) {
            Vector vector = new Vector();
            for (int i=0,j=0; i<statKeys.length; i++,j++) {
                String key = statKeys[i];
                KeyInfo keyInfo = new KeyInfo();
                keyInfo.eKey = j+1;   // 1-based position in statKeys
                keyInfo.iUse = ConfigStore.getInt(key);
                Logger.debug("StatisticsManager", "sumbit " + key +"(" + keyInfo.eKey + "):" + keyInfo.iUse);
                
                // Zero counters are left out, so the vector may be empty and is still sent.
                if(keyInfo.iUse != 0) {
                    vector.add(keyInfo);
                }
            }
            Logger.debug("StatisticsManager", "keyInfoVector.size = " + vector.size());
            submitter.submitDataByIMTT(vector, null, 1);
            rs = true;
        }
        return rs;
    }

    public final void resetKeys() {
        for (int i=0; i<statKeys.length; i++) {
            String key = statKeys[i];
            ConfigStore.putInt(key, 0);
        }
    }
}
