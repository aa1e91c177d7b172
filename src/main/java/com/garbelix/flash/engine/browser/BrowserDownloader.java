/*
 * Downloads one file over HTTP on its own thread and reports progress to the Handler passed to
 * startDownloadFile, resuming from a byte offset when one is given. startDownloadFile stores the
 * URL, target path, offset and Handler, then starts the thread. run passes them to
 * downloadFileByRange, which sends the request, appends to or overwrites the file, and posts
 * DownloadBrowserManager's DLINFO_* messages. The cancelled flag is the only state changed from
 * outside the thread, and the read loop checks it after each chunk. A Thread can be started only
 * once, so each download needs a new instance.
 */
package com.garbelix.flash.engine.browser;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.apn.BaseRequester;
import com.garbelix.flash.apn.HttpRequest;
import com.garbelix.flash.apn.HttpResponse2;
import com.garbelix.flash.apn.RequesterFactory;
import com.garbelix.flash.cache.FileUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class BrowserDownloader extends Thread {
    private String mSavePath;
    private Handler mHandler;
    private String mUrl;
    private long mBkPoint = 0;

    /**
     * Looked up once, when the instance is constructed, and used only to report bad responses and
     * exceptions.
     */
    private StatisticsReporter mStatistics = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);

    /**
     * Call this once per instance. The fields are set before start() so the new thread sees them,
     * and a second call would make start() throw IllegalThreadStateException. bkPoint is the
     * length already on disk, and 0 requests the whole file.
     */
    public void startDownloadFile(String sUrl, String filePath, long bkPoint, Handler mHandler) {
        Logger.debug("BrowserDownloader", "[startDownloadFile]start-----");

        mUrl = sUrl;
        mSavePath = filePath;
        this.mHandler = mHandler;
        this.mBkPoint = bkPoint;

        this.cancelled = false;

        this.start();
    }

    @Override
    public void run() {
        Logger.info("BrowserDownloader", "--mUrl:" + mUrl);
        Logger.info("BrowserDownloader", "--mSavePath:" + mSavePath);
        // The result is only logged: 0 means finished or cancelled, 1 a bad response or an
        // exception, and -1 that no requester could be created.
        int code = downloadFileByRange(mUrl, mSavePath, mBkPoint);
        if (code != 0) {
            Logger.info("BrowserDownloader", "[DOWNLOAD_TYPE_FILE] downfile failed code = " + code);
        }
    }

    /**
     * A cancelled download also returns 0, but it never posts DLINFO_FINNISH. Every failure after
     * the requester exists posts DLINFO_CONN_FAILED before returning 1.
     */
    private int downloadFileByRange(String sUrl, String filePath, long bkPoint) {
        Logger.info("BrowserDownloader", "[downloadFileByRang]sUrl:" + sUrl + ",filePath:" + filePath + ",bkPoint:" + bkPoint);

        BaseRequester requestor = RequesterFactory.create();

        if (requestor == null) {
            return -1;
        }

        HttpRequest request = new HttpRequest();

        request.setRequestType((byte) 104);
        request.setUrl(sUrl);
        int code = 0;

        boolean downok = false;
        try {
            // Only a positive offset asks for the tail of the file, e.g. bkPoint 4000 sends
            // "bytes=4000-". With 0 the header is left out and the server is expected to answer
            // 200.
            if (bkPoint > 0) {
                request.addHeader("Range", "bytes=" + bkPoint + "-");
            }
            request.addHeader("User-Agent", "Mozilla/5.0 (Linux; U:Android " + Build.VERSION.RELEASE + ";"
                    + Build.MODEL + " Build/" + Build.DISPLAY + ") AppleWebkit/533.1 (KHTML, like Gecko) Mobile Safari/533.1");
            // Asks for an unencoded body, so the bytes read line up with the content length used
            // for progress.
            request.addHeader("Accept-Encoding", "identity");
            HttpResponse2 response = requestor.execute(request);
            code = response.getStatusCode();
            // 200 is a full body and 206 a partial one answering the Range header; any other
            // status ends the download here.
            if (code != 200 && code != 206) {
                Message msg = Message.obtain();
                msg.what = DownloadBrowserManager.DLINFO_CONN_FAILED;
                msg.arg1 = code;
                mHandler.sendMessage(msg);
                Logger.debug("BrowserDownloader", "response code error,code = " + code);

                mStatistics.reportInfo(7, "response code error,code=" + code);
                // The offset lies outside the file, so the partial file is deleted. The next start
                // then finds length 0 and requests the whole file.
                if (code == 416) { //416 response code,means HTTP request range error.
                    File file = new File(filePath);
                    FileUtils.deleteQuietly(file);
                }

                return 1;
            }
            if (code == 200) { // the server ignored the Range and sends the whole file
                // Resetting the offset also makes the FileOutputStream below truncate the file
                // instead of appending.
                bkPoint = 0;
            }

            long size = response.getContentLength();
            Logger.info("BrowserDownloader", "[httpDownload] contentLength = " + size);
            Logger.info("BrowserDownloader", "[httpDownload] response code = " + code);
            // The total is what the server still sends plus what is already on disk, e.g. a 206
            // with content length 6000 after bkPoint 4000 gives 10000.
            long fileSize = size + bkPoint;
            Logger.debug("BrowserDownloader", "download browser prepare");
            Message msg = Message.obtain();
            msg.what = DownloadBrowserManager.DLINFO_READED_FILE_SIZE;
            Bundle bundle = new Bundle();
            bundle.putLong("size", fileSize);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            Logger.info("BrowserDownloader", "[httpDownload] fileSize = " + fileSize);

            // The two are equal only when the content length is 0, so nothing is left to read and
            // the download is reported finished at once.
            if (bkPoint == fileSize) {
                msg = Message.obtain();
                msg.what = DownloadBrowserManager.DLINFO_FINNISH;
                Logger.debug("BrowserDownloader", "download browser end");
                mHandler.sendMessage(msg);
            } else {
                long num = bkPoint;
                InputStream inputStream = response.getBody().getInputStream();

                // Appends when resuming so the earlier bytes stay in place; truncates for a fresh
                // or restarted download.
                OutputStream fileOutputStream = new FileOutputStream(filePath, bkPoint > 0);

                byte[] temp = new byte[1024];

                int i;
                while ((i = inputStream.read(temp)) > 0) {
                    Logger.info("BrowserDownloader", "[httpDownload] write data to file,size = " + i);
                    msg = Message.obtain();
                    num += i;
                    msg.what = DownloadBrowserManager.DLINFO_RUNNING;
                    // The percentage covers the whole file, including bytes from an earlier
                    // attempt, e.g. num 5024 of fileSize 10000 gives 50.
                    int rate = (int) (num * 1.0 / fileSize * 100.0);
                    msg.arg1 = rate;
                    mHandler.sendMessage(msg);
                    fileOutputStream.write(temp, 0, i);

                    // Checked after the chunk is written, so a cancelled download keeps every byte
                    // it read and a later start resumes from the file's length.
                    if (this.cancelled) {
                        break;
                    }
                }

                if (!this.cancelled) {
                    downok = true;
                }
                if (downok) {
                    msg = Message.obtain();
                    msg.what = DownloadBrowserManager.DLINFO_FINNISH;
                    Logger.debug("BrowserDownloader", "download browser end");
                    mHandler.sendMessage(msg);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();
            }
        } catch (Exception e) {
            // code still holds the status if a response arrived, else 0, e.g. an exception while
            // reading after a 206 posts arg1 206.
            Message msg = Message.obtain();
            msg.what = DownloadBrowserManager.DLINFO_CONN_FAILED;
            msg.arg1 = code;
            mHandler.sendMessage(msg);
            Logger.warn("BrowserDownloader", "[download]code:" + code + " Exception:" + e.getMessage());
            mStatistics.reportInfo(7, "network error,info =" + e.toString());
            return 1;
        } finally {
            // Runs on every path, including the early returns above.
            try {
                requestor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Set by cancel from other threads, read by the loop in downloadFileByRange, and reset by
     * startDownloadFile.
     */
    private boolean cancelled;

    public void cancel() {
        if (!cancelled) cancelled = true;
    }
}
