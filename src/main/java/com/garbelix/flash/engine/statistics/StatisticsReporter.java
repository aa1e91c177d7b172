/*
 * Collects statistics from the app and sends them to two endpoints through SubmitThread, while
 * SubmitHandler receives the replies. Error records from reportInfo are written to the
 * statistics_info table first and then posted as a caret-separated text body with type 0.
 * submitSavedInfos resends whatever rows remain in that table. Counter, entry, exit and
 * database-upgrade reports go through submitDataByIMTT as a serialized ClientStatReq, and their
 * type number matches a case that SubmitHandler switches on. Constructing a reporter registers it
 * with the StatisticsManager singleton, which is what lets submitPending work.
 */
package com.garbelix.flash.engine.statistics;

import FGC.ClientStatReq;

import android.os.Handler;

import com.a.a.a.e;
import com.valtavel.util.StructWriter;
import com.garbelix.flash.AppInfo;
import com.garbelix.flash.apn.ApnManager;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.StatisticsTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.Component;
import com.garbelix.flash.engine.config.NetworkConfig;
import com.garbelix.flash.engine.download.SubmitThread;
import com.garbelix.flash.model.RecordInfo;

import java.text.SimpleDateFormat;
import java.util.Vector;

public final class StatisticsReporter implements Component {
    private Handler handler;
    
    /**
     * Singleton shared with the handler, which calls its resetKeys after a confirmed counter
     * submission.
     */
    StatisticsManager manager;
    
    public StatisticsReporter() {
        handler = new SubmitHandler(this);
        manager = StatisticsManager.getInstance();
        
        // submitIfDue calls the submitter set here, so a reporter must be constructed before any
        // due submission.
        manager.setSubmitter(this);
    }

    /**
     * Sends the counters only when the 24-hour interval has passed; otherwise it does nothing.
     */
    public final void submitPending() {
        manager.submitIfDue();
    }
    
    public final void reportInfo(int errorType, String desc) {
        reportInfo(errorType, desc, "");
    }
    
    public final void reportInfo(int errorType, String desc, String code) {
        reportInfo(errorType, desc, code, "");
    }

    /**
     * The record is stored in statistics_info first, then sent. SubmitHandler deletes rows only on
     * a non-empty reply, so unsent rows stay for submitSavedInfos. The value layout is
     * apnSubType|actionType|guid|reportParams|SID|code|pendingData, with SID defaulting to "00".
     */
    public final void reportInfo(int errorType, String desc, String code, String action) {
        if(desc == null) {
            desc = "";
        }
        if(code == null) {
            code = "";
        }
        // A stored QB_GUID wins over the one from AppInfo.
        String guid = ConfigStore.getString("QB_GUID", AppInfo.getGuid());
        String reportParams = AppInfo.getReportParams();
        String pendingData = AppEngine.getInstance().getPendingData();
        String sid = ConfigStore.getString("SID", "00");
        int actionType = AppEngine.getActionType(action);
        RecordInfo recordInfo = new RecordInfo();
        // The key doubles as the record's time: submitFailedInfo parses it back as milliseconds to
        // print the date.
        recordInfo.key = String.valueOf(System.currentTimeMillis());
        // The field named timestamp holds the error type, not a time.
        recordInfo.timestamp = errorType;
        recordInfo.tag = desc;
        recordInfo.value = ApnManager.apnSubType + "|" + actionType + "|" + guid + "|" + reportParams + "|" + sid + "|" + code + "|" + pendingData;
        StatisticsTableManager statisticstablemanager = (StatisticsTableManager)((DatabaseManager)AppEngine.getInstance().getComponent((byte) 4)).getTableManager("statistics_info");
        statisticstablemanager.insertStatisticInfo(recordInfo);
        Vector vector = new Vector();
        vector.add(recordInfo);
        // Only this new record is sent here; older unsent rows wait for submitSavedInfos.
        submitFailedInfo(vector);
    }

    public final void submitSavedInfos() {
        StatisticsTableManager statisticstablemanager = (StatisticsTableManager)((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("statistics_info");
        // Every row still in the table is sent again in one body.
        Vector vector = statisticstablemanager.getAllStatisticInfo();
        submitFailedInfo(vector);
    }

    /**
     * Builds one body from the records. Each record becomes date|errorType|value|tag, and records
     * are joined by ^ with none after the last, so two records give A^B. An empty vector sends
     * nothing.
     */
    private void submitFailedInfo(Vector vector) {
        int count = vector.size();
        Logger.debug("StatisticsManager", "[submitFailedInfo]mStatisticsInfoList.size = " + count);
        if(count == 0)       // none to report
        {
            return;
        }
        
        StringBuffer stringbuffer = new StringBuffer();
        for(int j = 0; j < count; j++) {
            RecordInfo recordinfo = (RecordInfo)vector.get(j);
            Logger.debug("StatisticsManager", "[submitFailedInfoList]errorType = " +  recordinfo.timestamp
                    + ", env = " + recordinfo.value + ", desc = " + recordinfo.tag);
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The date is formatted in the device's default time zone from the millisecond key set
            // in reportInfo.
            String date = simpledateformat.format(Long.valueOf(Long.parseLong(recordinfo.key)));
            stringbuffer.append(date);
            stringbuffer.append("|");
            stringbuffer.append(recordinfo.timestamp);
            stringbuffer.append("|");
            stringbuffer.append(recordinfo.value);
            stringbuffer.append("|");
            stringbuffer.append(recordinfo.tag);
            if(j < count - 1) {
                stringbuffer.append("^");
            }
        }

        // getBytes uses the platform default charset.
        byte body[] = stringbuffer.toString().getBytes();
        Logger.debug("StatisticsManager", "submitdata :" + new String(body));
        SubmitThread submitThread = new SubmitThread();
        String url = "http://fg.html5.example/ajax?g_ut=3";
        url = url + NetworkConfig.buildQueryParam("iAjaxType", "39");
        url = url + NetworkConfig.buildQueryParam("iType", "6");
        Logger.debug("NetworkConfig", "[failInfoUrl] url=" + url);
        Logger.debug("StatisticsManager", "submit fail info url:" + url);
        // Type 0 is the SubmitHandler case that, on a non-empty reply, deletes the rows it reads
        // back under handle.
        submitThread.startSubmit(url, body, handler, 0, "rsp_key", vector);
    }

    /**
     * Example: from 3 and gameId g1 give [I]f=3;gId=g1, sent as a protocol string with type 2.
     */
    public final void submitFromInfo(int from, String gameId) {
        String s1 = "[I]f=" + from + ";gId=" + gameId;
        Logger.debug("StatisticsManager", "submitFromInfo," + s1);
        submitDataByIMTT(null, s1, 2);
    }

    public final void submitGameExitInfo(String gameId) {
        String s1 = "[O]gId=" + gameId;
        Logger.debug("StatisticsManager", "submitGameExitInfo," + s1);
        // This is also type 2, so its reply is handled by the same case as submitFromInfo.
        submitDataByIMTT(null, s1, 2);
    }

    public final void submitDBUpgradeInfo(int oldVersion, int newVersion) {
        // No separator before nv, so versions 3 and 4 give "[U]ov=3nv=4".
        String s = "[U]ov=" + oldVersion + "nv=" + newVersion;
        Logger.debug("StatisticsManager", "submitDBUpgradeInfo," + s);
        submitDataByIMTT(null, s, 5);
    }
    
    /**
     * Returns whatever ConfigStore.putInt returns for the incremented value.
     */
    public static boolean incrementCounter(String key) {
        Logger.debug("StatisticsManager", "update, key:"  + key);
        // Reads the value, adds one and writes it back. A key listed in StatisticsManager.statKeys
        // and counted here is reported by the next due submitIfDue.
        return ConfigStore.putInt(key, ConfigStore.getInt(key) + 1);
    }
    
    /**
     * Serializes a ClientStatReq holding the app version, the GUID and either the counter vector
     * or a protocol string, then posts it with the given type. Errors are caught and printed, so a
     * failed encoding still sends an empty byte array. The method always returns false.
     */
    protected final Boolean submitDataByIMTT(Vector keyInfoVector, String str, int type) {
        Logger.info("StatisticsManager", "submitDataByIMTT, type = " +  type);
        try {
            String guid = ConfigStore.getString("QB_GUID", AppInfo.getGuid());
            ClientStatReq req = new ClientStatReq();
            req.stCI.sQUA = "ADR" + AppInfo.getAppVersion();
            req.stCI.sGUID = guid.getBytes();
            if(keyInfoVector != null)
                req.vKeyInfo = keyInfoVector;
            if(str != null)
                req.sProtocol = str; 
            Logger.debug("StatisticsManager", "GUID : " + guid);
            StructWriter jceoutputstream = new StructWriter();
            e ease = new e();
            try {
                ((com.a.a.a.c_2)ease).a("UTF-8");
                req.writeTo(jceoutputstream);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ease.d("uploadstat");
            ease.c("fgc");
            ease.a(3);
            try {
                ease.a("req", req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            byte data[] = new byte[0];
            try {
                data = ease.a();
            }
            catch (Exception e) {
                System.out.println("encode error");
            }
    
            SubmitThread submitThread = new SubmitThread();
            submitThread.startSubmit("http://web.stat.example/wup", data, handler, type, "rsp_key", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
