/*
 * Click listener that acts only while the download task's state byte is 1 or 2. It hands progress
 * display to the progress controller, closes DownloadActivity and may bring the browser to the
 * front. Any other task state makes the click do nothing.
 */
package com.garbelix.flash.ui;

import android.view.View;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

final class DownloadActionListener implements View.OnClickListener {

    final DownloadActivity activity;

    DownloadActionListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Logger.debug("DownloadActivity", "task_status=" + activity.downloadTask.state);
        if (activity.downloadTask.state.byteValue() == 2 || activity.downloadTask.state.byteValue() == 1) {
            // show() runs only on first use.
            if (!activity.progressController.isShown())
                activity.progressController.show();
            activity.progressController.updateDownload(activity.downloadTask);
            // updateDownload must come before sendMessage(11) and startMonitoring().
            activity.progressController.sendMessage(11);
            activity.progressController.startMonitoring();
            // The activity stops observing the download manager before finishing, so no further
            // updates reach it.
            activity.downloadManager.removeObserver(activity);
            activity.finish();
            // Only for the main action, and only when isAppAlive reports the browser package
            // running, is the browser brought to the front.
            if ("com.garbelix.flash.action.MAIN".equals(activity.flashInfo.actionName)
                && AppEngine.getInstance().isAppAlive("com.tencent.mtt"))
                AppEngine.getInstance().bringBrowserToFront();
        }
    }
}
