/*
 * Dialog callbacks for showBrowserDialog, where the URL is not known in advance. Starting asks
 * NetworkManager for the URL, and ManagerDownloadListener.onUrl then begins the download. Resuming
 * reuses the last URL that listener received.
 */
package com.garbelix.flash.engine.browser;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.StateCallback;

final class ManagerUpdateListener implements StateCallback {
    final DownloadBrowserManager manager;

    ManagerUpdateListener(DownloadBrowserManager manager) {
        this.manager = manager;
    }

    /**
     * Any running download is told to stop, and only an unchecked toggle also tells the
     * DownloadOperateListener about the cancel.
     */
    @Override
    public final void onToggle(boolean isChecked) {
        Logger.debug(manager.logTag, "onCancelDownload");
        manager.cancelDownload();
        if (!isChecked) {
            if (manager.listenerDownloadOperate != null) {
                Logger.debug(manager.logTag, "callOnCancleOperate");
                manager.listenerDownloadOperate.onCancel();
            }
        }
    }

    @Override
    public final void onStart() {
        manager.controller.getBrowserDownloadUrl(manager.listenerDownload);
        manager.statistics.incrementCounter("k33");
    }

    @Override
    //直接下载
    public final void onResume() {
        // With no earlier URL this does what onStart does, minus the counter.
        if (manager.lastDownloadUrl == null) {
            manager.controller.getBrowserDownloadUrl(manager.listenerDownload);
        } else {
            String downloadUrl = manager.lastDownloadUrl;
            String saveName = downloadUrl.hashCode() + ".apk";
            Logger.debug(manager.logTag, "browser save name is " + saveName);
            DownloadBrowserManager.savedFilePath = DownloadBrowserManager.saveDir + saveName;
            manager.downloader = new BrowserDownloader();
            // The offset is the current ".tmp" length, so the download continues where the stopped
            // one left off.
            manager.downloader.startDownloadFile(downloadUrl, DownloadBrowserManager.savedFilePath + ".tmp", DownloadBrowserManager.getFileLength(DownloadBrowserManager.savedFilePath + ".tmp"), manager.handler);
        }
    }

    /**
     * onPause and onStop do nothing for this dialog.
     */
    @Override
    public final void onPause() {

    }

    @Override
    public final void onStop() {

    }
}
