/*
 * When the download progress dialog is dismissed, for any reason, this listener stops the plugin
 * download, counts the event, clears the activity's progressDialog reference and exits the app. It
 * reaches the activity through the AppUpdateProgressCallback that created it.
 */
package com.garbelix.flash.ui;

import android.content.DialogInterface;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.engine.update.PluginUpdater;

final class AppUpdateDismissListener implements DialogInterface.OnDismissListener {

    final AppUpdateProgressCallback parent;
    private final PluginUpdater updater;

    AppUpdateDismissListener(AppUpdateProgressCallback parent, PluginUpdater updater) {
        this.parent = parent;
        this.updater = updater;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Logger.debug("AppUpdateActivity", "appUpdate progressDialog dismiss");
        updater.cancelDownload();
        AppEngine.getInstance().getComponent((byte) 1);
        StatisticsReporter.incrementCounter("k18");
        // Cleared before exitApp, so later progress messages in AppUpdateHandler skip the dialog
        // widgets.
        parent.activity.progressDialog = null;
        AppEngine.getInstance().exitApp();
    }
}
