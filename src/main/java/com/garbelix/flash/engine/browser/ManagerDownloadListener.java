/*
 * Receives the URL requested through NetworkManager.getBrowserDownloadUrl and starts the download,
 * or posts a connection failure to the manager's handler.
 */
package com.garbelix.flash.engine.browser;

import android.os.Message;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.ErrorCallback;

final class ManagerDownloadListener implements ErrorCallback {
    final DownloadBrowserManager manager;

    ManagerDownloadListener(DownloadBrowserManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onUrl(String url) {
        // hashCode can be negative, so the name may start with a minus sign. The same URL always
        // maps to the same name, so an interrupted download resumes from its ".tmp" file.
        String saveName = url.hashCode() + ".apk";
        Logger.debug(manager.logTag, "browser save name is " + saveName);
        DownloadBrowserManager.savedFilePath = DownloadBrowserManager.saveDir + saveName;
        manager.downloader = new BrowserDownloader();
        manager.downloader.startDownloadFile(url, DownloadBrowserManager.savedFilePath + ".tmp", DownloadBrowserManager.getFileLength(DownloadBrowserManager.savedFilePath + ".tmp"), manager.handler);
        // Kept so ManagerUpdateListener.onResume can restart without asking for the URL again.
        manager.lastDownloadUrl = url;
    }

    @Override
    public void onFailure() {
        // Posted through the handler so the dialog shows the failure on the handler's thread.
        Message msg = Message.obtain();
        msg.what = DownloadBrowserManager.DLINFO_CONN_FAILED;
        manager.handler.sendMessage(msg);
    }
}
