/*
 * Receives DownloadBrowserManager's DLINFO_* messages on the Looper thread the handler belongs to.
 * It turns them into DownloadDialog updates, the final rename of the ".tmp" file, and the hand-off
 * to DownloadOperateListener. It reads and writes the manager's static savedFilePath and
 * expectedSize, so a listener must set savedFilePath before the download starts.
 */
package com.garbelix.flash.engine.browser;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;

import java.io.File;

final class DownloadHandler extends Handler {

    final DownloadBrowserManager manager;

    DownloadHandler(DownloadBrowserManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        Logger.debug(manager.logTag, "msg received type = " + msg.what);
        super.handleMessage(msg);
        switch (msg.what) {
            case DownloadBrowserManager.DLINFO_READED_FILE_SIZE:
                Bundle data = msg.getData();
                DownloadBrowserManager.expectedSize = data.getLong("size");// 获取文件的实际大小
                int percent = 0;
                if (DownloadBrowserManager.expectedSize > 0) {
                    // This message arrives before any bytes are written, so the ".tmp" length is
                    // the part being resumed, e.g. 2500 of 10000 shows 25 percent; a size of 0 or
                    // less shows 0.
                    percent = (int) (DownloadBrowserManager.getFileLength(DownloadBrowserManager.savedFilePath
                            + ".tmp") * 100
                            / DownloadBrowserManager.expectedSize);
                }

                manager.dialog.showDownloading(percent, DownloadBrowserManager.expectedSize);
                Logger.debug(manager.logTag, "browser apk size = " + DownloadBrowserManager.expectedSize);
                break;
            case DownloadBrowserManager.DLINFO_RUNNING:
                int rate = msg.arg1;
                if (manager.dialog != null) {
                    manager.dialog.setProgress(rate);
                }
                // At 100 percent the dialog is closed and dropped, and the null checks keep later
                // RUNNING messages from touching it.
                if (rate >= 100) {
                    if (manager.dialog != null) {
                        manager.dialog.dismiss();
                        manager.dialog = null;
                    }
                }
                break;

            case DownloadBrowserManager.DLINFO_FINNISH:

                // Clears the stored URL for the current kind, so the next showUpdateDialog finds
                // no earlier download and leaves urlChanged as it was.
                ConfigStore.putString(manager.isMtt ? DownloadBrowserManager.LAST_DOWNLOADED_URL_MTT : DownloadBrowserManager.LAST_DOWNLOADED_URL_QBX, "");

                if (DownloadBrowserManager.savedFilePath != null && !DownloadBrowserManager.savedFilePath.equals("")) {
                    File saved = new File(DownloadBrowserManager.savedFilePath + ".tmp");
                    // Renames only when the ".tmp" file has exactly the expected size; a file of
                    // any other length keeps its ".tmp" name.
                    if (saved.exists() && DownloadBrowserManager.expectedSize != 0 && saved.length() == DownloadBrowserManager.expectedSize) {
                        saved.renameTo(new File(DownloadBrowserManager.savedFilePath));
                    }
                }

                try {
                    if (DownloadBrowserManager.savedFilePath != null && !DownloadBrowserManager.savedFilePath.equals("")) {
                        if (manager.listenerDownloadOperate != null) {
                            manager.listenerDownloadOperate.openDownloadedFile("file://" + DownloadBrowserManager.savedFilePath);
                        } else {
                            Logger.error(manager.logTag, "haven't set downloadOperateListener yet");
                        }
                    }
                } catch (Exception e1) {
                    // An exception from the listener is reported here instead of leaving the
                    // handler.
                    manager.statistics.reportInfo(2, "browser install error,info:" + e1.toString());
                }
                break;
            case DownloadBrowserManager.DLINFO_CONN_FAILED:
                manager.dialog.showFailed();
                break;
        }
    }
}
