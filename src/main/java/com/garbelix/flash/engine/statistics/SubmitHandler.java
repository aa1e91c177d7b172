/*
 * Receives the results of the statistics submissions on an Android Handler and acts on
 * message.what. Case 1 answers the counter upload: the reply is decoded, and the StatisticsManager
 * counters are zeroed only when its state is 0. Case 0 answers an error-record upload: a non-empty
 * reply deletes the sent rows from statistics_info and clears dropedStatusCnt. The other cases
 * only log.
 */
package com.garbelix.flash.engine.statistics;

import FGC.FlashDownloadStatusRsp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.a.a.a.e;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.StatisticsTableManager;
import com.garbelix.flash.engine.AppEngine;

import java.util.Vector;

final class SubmitHandler extends Handler {
    /**
     * Gives access to reportInfo for length errors and to the manager for resetting counters.
     */
    final StatisticsReporter reporter;

    SubmitHandler(StatisticsReporter statisticsreporter) {
        reporter = statisticsreporter;
    }

    @Override
    public final void handleMessage(Message message) {
        switch(message.what) {
        case 1:
            byte reply[] = message.getData().getByteArray("rsp_key");
            // A reply shorter than its length header confirms nothing; the counters keep counting.
            if(reply.length < 4) {
                break;
            }
            FlashDownloadStatusRsp mFlashDownloadStatusRsp = new FlashDownloadStatusRsp();
            e jceinputstream = new e();
            // the first four bytes carry the expected package length
            byte lengthHeader[] = {
                reply[0],
                reply[1],
                reply[2],
                reply[3] 
            };
            // A length mismatch is only logged and reported as a new type 9 record, which is
            // stored and sent. Decoding still goes ahead.
            int headerLength = CodecUtils.bytesToInt(lengthHeader);
            int length = reply.length;
            // Example: a 120-byte reply whose header decodes to 120 passes; one whose header
            // decodes to 118 is reported.
            if(length != headerLength) {
                Logger.debug("StatisticsManager", "bgInteractiuon returndata error,first four UniPackage head bytes(from high to low)=" + lengthHeader[0] + "," + lengthHeader[1] + "," + lengthHeader[2] + "," + lengthHeader[3]
                                                  + "length calculated = " + headerLength + "real package length=" + length);
                reporter.reportInfo(9, "submit clicked info returndata length error,first four UniPackage head bytes(from high to low)= " + lengthHeader[0] + "," + lengthHeader[1] + "," + lengthHeader[2] + "," + lengthHeader[3]
                                                  + "length calculated = " + headerLength + "real package length=" + length);
            }
            Logger.debug("StatisticsManager", "[mSubmitHandler]wuplength:" + length);
            // The whole reply, header included, is copied for decoding.
            byte replyCopy[] = new byte[length];
            for(int i = 0; i < length; i++) {
                replyCopy[i] = reply[i];
            }

            // A failure here is only logged, and the next step still runs on whatever was loaded.
            try {
                jceinputstream.a(replyCopy);
            } catch (Exception e)
            {
                Logger.error("StatisticsManager", "[mSubmitHandler]IOException--1:" + e.getMessage());
            }
            Logger.info("StatisticsManager", "[mSubmitHandler]funcname:" + jceinputstream.b());
            try {
                mFlashDownloadStatusRsp = (FlashDownloadStatusRsp)jceinputstream.c("rsp", mFlashDownloadStatusRsp);
            } catch (com.a.a.a.b_2 e) 
            {
                Logger.error("StatisticsManager", "[mSubmitHandler]ObjectCreateException--2:" + e.getMessage());
                // Null keeps flag false, so the counters are not reset.
                mFlashDownloadStatusRsp = null;
            }
            boolean flag = false;
            if(mFlashDownloadStatusRsp != null) {
                Logger.debug("StatisticsManager", "mFlashDownloadStatusRsp.state = " + mFlashDownloadStatusRsp.state);
                // Any state other than 0 leaves the counters untouched, to be sent again with
                // their added counts on the next due submission.
                flag = mFlashDownloadStatusRsp.state == 0;
            }
            if(flag) {
                Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_CLICKED_INFO_SUCCESS");
                reporter.manager.resetKeys();
            }
            break;
        case 0:
            byte[] rspData = message.getData().getByteArray("rsp_key");
            // An empty reply keeps the rows, so submitSavedInfos can send them again.
            if(rspData.length > 0) {
                Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_DOWNLOAD_STATE_SUCCESS");
                data = message.getData();
                // The records read back here are the ones removed from the table.
                Vector records = (Vector)data.getSerializable("handle");
                StatisticsTableManager table = (StatisticsTableManager)((DatabaseManager)AppEngine.getInstance().getComponent((byte) 4)).getTableManager("statistics_info");
                table.deleteStatisticInfo(records);
                Logger.debug("StatisticsManager", "delete dropedStatusCnt = " + ConfigStore.getInt("dropedStatusCnt"));
                // The drop counter is zeroed once the pending rows are confirmed.
                ConfigStore.putInt("dropedStatusCnt", 0);
            }
            break;
        // Cases 2 to 6 only log; nothing is retried or stored for them.
        case 2:
            Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_GFROM_INFO_SUCCESS");
            break;
        case 5:
            Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_DB_UPDATE_INFO_SUCCESS");
            break;
        case 3:
            Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_GAME_EXIT_INFO_SUCCESS");
            break;
        case 4:
            Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_APP_QUIT_INFO_SUCCESS");
            break;
        case 6:
            Logger.info("StatisticsManager", "[mSubmitHandler]SUBMIT_NETWORK_CONNECT_FAILED");
            break;
        default:
            Logger.info("StatisticsManager", "[mSubmitHandler]" + message.what);
            break;
        }
    }
    /**
     * Holds the bundle of the last case 0 message that had a non-empty reply.
     */
    private Bundle data;
}
