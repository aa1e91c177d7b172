/*
 * Drives the download of one flash game and reports the result through the handler passed to
 * start. For urls beginning with "imtt", startDownload fills a FlashFileReq with the url and
 * plugin version, passes it and fixed strings into a com.a.a.a.e object, and sends the byte array
 * returned by its a() call through a DownloadThread. The thread's reply reaches
 * FlashDownloadHandler, which calls handleDownloadData. handleDownloadData checks the four-byte
 * length header, decodes a FlashFileRsp, and either writes the inline file data to a cache path or
 * sends message 3 with the download url, icon and md5 to the caller's handler. It returns 1 on any
 * failure, which the handler turns into a -1 message.
 */
package com.garbelix.flash.engine.download;

import FGC.FlashFileReq;
import FGC.FlashFileRsp;
import FGC.FlashResListReq;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.io.FileOutputStream;

/**
 * 管理flash的下载以及swf、img的下载
 */
public final class FlashDownloader {
    /**
     * Prefix used for cache file paths built in handleDownloadData.
     */
    private String cacheDir = AppInfo.privateDownloadDir;
    /**
     * Set when a DownloadThread starts; FlashDownloadHandler clears it when the reply (message 2)
     * arrives.
     */
    DownloadThread httpTask = null;
    /**
     * Caller's handler; it receives -1 for failures and 3 when the file must be fetched from
     * sDownUrl.
     */
    Handler handler = null;
    FlashInfo flashInfo;
    private String filePath;
    private String gameName = " ";
    /**
     * AppEngine component 1 is fetched when the downloader is constructed, so AppEngine must
     * already return it then.
     */
    private StatisticsReporter reporter = (StatisticsReporter) AppEngine
            .getInstance().getComponent((byte) 1);
    
    /**
     * A Handler created with no looper argument binds to the constructing thread's Looper, so
     * FlashDownloader must be built on a thread that has one, such as the main thread.
     */
    private Handler messageHandler = new FlashDownloadHandler(this);

    /**
     * A null flashInfo is ignored without any message, and the previous handler stays in place.
     */
    public final void start(FlashInfo flashInfo, Handler handler) {
        if (flashInfo != null) {
            this.flashInfo = flashInfo;
            this.handler = handler;
            startDownload();
        }
    }

    /**
     * 1. 发送flash下载请求 2. 开始下载flash
     */
    private synchronized void startDownload() {
        // With a null flashUrl nothing is sent, and the caller's handler never hears back.
        if (flashInfo.flashUrl!=null) {
            String url = flashInfo.flashUrl;
            // Only the "imtt" prefix starts a network request; any other url only produces log
            // lines.
            if (url.startsWith("imtt")) {
                try {
                    Logger.debug("DownloadBgInteraction",
                            "[startPlaySwf][imtt]imtt download");
                    com.valtavel.util.StructWriter param = new com.valtavel.util.StructWriter();
                    FlashFileReq mFlashFileReq = new FlashFileReq();

                    com.a.a.a.e packet = new com.a.a.a.e();
                    packet.a("UTF-8");
                    mFlashFileReq.sFileUrl = flashInfo.flashUrl;
                    mFlashFileReq.sPluginVer = AppInfo.getFormattedVersion();
                    Logger.debug("DownloadBgInteraction","@otter, mFlashFileReq.sPluginVer:"+AppInfo.getFormattedVersion());
                    try {
                        mFlashFileReq.writeTo(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    packet.d("getFlashFile");
                    packet.c("fgc");
                    packet.a(1);
                    try {
                        packet.a("req", mFlashFileReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Starts as an empty array so that a failed encode still passes a non-null
                    // body to DownloadThread.
                    byte[] requestBody = new byte[0];
                    try {
                        requestBody = packet.a();
                    } catch (Exception ex) {
                        System.out.println("encode error");
                    }

                    FlashResListReq mFlashResListReq = new FlashResListReq();
                    mFlashResListReq.sMainUrl = flashInfo.flashUrl;
                    try {
                        mFlashResListReq.writeTo(param);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    packet.d("getFlashList");
                    packet.c("fgc");
                    packet.a(2);
                    try {
                        packet.a("req", mFlashResListReq);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        packet.a();
                    } catch (Exception ex) {
                        System.out.println("encode error");
                    }

                    Logger.debug("DownloadBgInteraction",
                            "[setDownloadButton][onClick][imtt]into httpPost");
                    // Kept in httpTask until FlashDownloadHandler clears it on the reply.
                    httpTask = new DownloadThread();
                    httpTask.startResDownload(FlashInfo.parseGameIdFromUrl(flashInfo.flashUrl),
                            flashInfo.imtt, requestBody, flashInfo.qua,
                            flashInfo.guid, messageHandler, DownloadManager.TAG);
                } catch (Exception e) {
                    // Any exception while building or starting the request is only printed; no
                    // message reaches the caller's handler.
                    e.printStackTrace();
                }

            } else {
                try {
                    Logger.debug("DownloadBgInteraction",
                            "[setDownloadButton][onClick][7]befor http download");
                    Logger.debug("DownloadBgInteraction",
                            "invoke mFlashSrcUrl=" + flashInfo.flashUrl
                                    + "\tmFlashFilePath = " + filePath);
                    Logger.debug(
                            "DownloadBgInteraction",
                            "[setDownloadButton][onClick][8]mFlashSrcUrl:"
                                    + flashInfo.flashUrl);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 处理返回的flash数据（第二次http请求）
     */
    int handleDownloadData(byte[] szValue, int taskId) {
        // Returns 0 on success and 1 on every handled failure; FlashDownloadHandler acts only on
        // 1.
        FlashFileRsp mFlashFileRsp = new FlashFileRsp();
        com.a.a.a.e packet = new com.a.a.a.e();
        packet.a("UTF-8");
        // At least four bytes are needed to read the length header.
        if (szValue == null || szValue.length < 4) {
            Logger.error("DownloadBgInteraction",
                    "[handleFlashDownloadData]response shorter than package head");
            return 1;
        }
        byte byVec[] = new byte[]{szValue[0], szValue[1], szValue[2], szValue[3]};
        int responseLenCalc = szValue.length;
        if (byVec.length > 4) {
            throw new IllegalArgumentException("byte array size > 4 !");
        }
        int responseLenInPackage = 0;
        // big-endian package length from the first header bytes
        for (int i = 0; i < byVec.length; i++) {
            int shift = byVec.length-1-i;
            responseLenInPackage |= ((int) byVec[i] & 0xFF) << (shift << 3);
        }
        // A mismatch is only logged and passed to reporter.reportInfo with 4 and the task id;
        // decoding goes on with the real array length.
        if (responseLenInPackage != responseLenCalc) {
            Logger.debug("DownloadBgInteraction",
                    "bgInteractiuon returndata error,first four UniPackage head bytes(from high to low)="
                            + byVec[0]
                            + ","
                            + byVec[1]
                            + "," + byVec[2] + "," + byVec[3]
                            + "length calculated = " + responseLenInPackage
                            + "real package length=" + responseLenCalc);
            reporter
                    .reportInfo(
                            4,
                            "download interaction returndata length error,info:first four UniPackage head bytes(from high to low)= "
                                    + byVec[0]
                                    + ","
                                    + byVec[1] + "," + byVec[2] + "," + byVec[3]
                                    + "length calculated = "
                                    + responseLenInPackage
                                    + "real package length=" + responseLenCalc,
                            String.valueOf(taskId));
        }
        Logger.debug("DownloadBgInteraction",
                "[handleFlashDownloadData]wuplength:" + responseLenCalc);
        // dest holds every byte, header included, copied from szValue.
        byte[] dest = new byte[responseLenCalc];
        for (int i = 0; i < responseLenCalc; i++) {
            dest[i] = szValue[i];
        }
        // Any exception from packet.a(dest) ends the call with 1.
        try {
            packet.a(dest);
        } catch (Exception e) {
            Logger.error("DownloadBgInteraction",
                    "[handleFlashDownloadData]IOException--1:" + e.getMessage());
            return 1;
        }

        Logger.debug("DownloadBgInteraction", "[handleFlashDownloadData]funcname:" + packet.b());

        try {
            // Only com.a.a.a.b_2 is caught here; any other exception, including a failed cast,
            // propagates out of handleDownloadData into the handler.
            mFlashFileRsp = (FlashFileRsp) packet.b(
                    "rsp", mFlashFileRsp);
        } catch (com.a.a.a.b_2 e) {
            Logger.error("DownloadBgInteraction",
                    "[handleFlashDownloadData]ObjectCreateException--2:" + e.getMessage());
            return 1;
        }
        Logger.debug("DownloadBgInteraction", 
                "mFlashFileRsp.sFileUrl = "+mFlashFileRsp.sFileUrl);
        Logger.debug("DownloadBgInteraction", 
                "mFlashFileRsp.sFileName = "+mFlashFileRsp.sGameName);
        Logger.debug("DownloadBgInteraction", 
                "mFlashFileRsp.sFileIconUrl = "+mFlashFileRsp.sGameIcon);
        Logger.debug("DownloadBgInteraction", 
                "mFlashFileRsp.sMd5 = "+mFlashFileRsp.sMd5);
        // Newlines are removed from the name, and a missing name becomes a single space.
        if(mFlashFileRsp.sGameName != null){
            this.gameName = mFlashFileRsp.sGameName;
            this.gameName = this.gameName.replace("\n", "");
        }else{
            Logger.debug("devuser", "mGameName is null");
            this.gameName = " ";
        }
        
        // Without a file url there is no cache path to build, so the call fails with 1.
        if (TextUtils.isEmpty(mFlashFileRsp.sFileUrl)){
            return 1;
        }

        String cacheFilePath;
        String url = mFlashFileRsp.sFileUrl;
        Logger.debug("DownloadBgInteraction", "[calcPath]--------------------url:"+url);
        if (TextUtils.isEmpty(url)) {
            Logger.warn("DownloadBgInteraction", "[calcPath]url is null or empty, url:"
                    + url);
            cacheFilePath = null;
        } else {
            if (url.startsWith("http")) {
                cacheFilePath = this.cacheDir + url.hashCode()
                        + ".swf";
            } else { // replace ":" and "/" with "_" to form a file name
                cacheFilePath = cacheDir
                        + (url.replaceAll(":", "_")).replaceAll("/", "_");
                Logger.debug("DownloadBgInteraction", "calPath result = "
                                + cacheFilePath);
            }
        }
        // The sum of iMaxAge and iCurrTime is passed as one value, together with the encryption
        // fields and the computed cache path.
        FlashTrack.DownloadImttDataOk(mFlashFileRsp.sFileUrl, mFlashFileRsp.isEncrypt, 
                mFlashFileRsp.sKey, mFlashFileRsp.sPos,cacheFilePath,
                mFlashFileRsp.iMaxAge+mFlashFileRsp.iCurrTime, mFlashFileRsp.iVersion);
        Logger.debug("DownloadBgInteraction", "[handleFlashDownloadData]mFlashFileRsp.sDownUrl: "+mFlashFileRsp.sDownUrl);
        // With no separate download url, the file content comes inline in vFileData and is written
        // to the cache path; a new FileOutputStream replaces any existing file there.
        if (TextUtils.isEmpty(mFlashFileRsp.sDownUrl)) {
            Logger.debug("DownloadBgInteraction", "[handleFlashDownloadData]http download");
            byte[] bFileData = mFlashFileRsp.vFileData;
            Logger.debug("DownloadBgInteraction","@otter, mFlashFileRsp.isEncrypt = "+mFlashFileRsp.isEncrypt);
            try {
                FileOutputStream baos = new FileOutputStream(cacheFilePath);
                baos.write(bFileData);
                baos.flush();
                baos.close();
            } catch (Exception e) {
                Logger.error("DownloadBgInteraction",
                        "[handleFlashDownloadData]Exception--5:" + e.getMessage());
                return 1;
            }
            // Called with the original request url and mainver only after the write succeeded.
            FlashTrack.DownloadSwfOK(flashInfo.flashUrl, flashInfo.mainver);
        } else {
            try {
                Logger.debug("DownloadBgInteraction",
                        "mFlashFileRsp.sDownUrl="
                                + mFlashFileRsp.sDownUrl
                                + "\tmFlashFilePath = " + filePath);
                // Otherwise the caller must fetch the file itself: message 3 carries sDownUrl,
                // sGameIcon and sMd5, and arg1 holds the game id parsed from sFileUrl.
                Message tempMessage = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("sDownUrl", mFlashFileRsp.sDownUrl);
                bundle.putString("sGameIcon", mFlashFileRsp.sGameIcon);
                bundle.putString("sMd5", mFlashFileRsp.sMd5);
                tempMessage.setData(bundle);
                tempMessage.what = 3;
                tempMessage.arg1 = Integer.valueOf(FlashInfo.parseGameIdFromUrl(mFlashFileRsp.sFileUrl));
                handler.sendMessage(tempMessage);
            } catch (IllegalArgumentException e) {
                Logger.error("DownloadBgInteraction",
                        "[handleFlashDownloadData]Exception--6:" + e.getMessage());
                e.printStackTrace();
                return 1;
            }
        }
        // 0 means the data was written or handed to the caller.
        return 0;
    }
}
