/*
 * Callback for the update prompt whose onCancel goes ahead with the update. It counts the choice,
 * opens a progress dialog on the activity, attaches an AppUpdateDismissListener and starts the
 * plugin download.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.engine.update.PluginUpdater;
import com.garbelix.flash.ui.base.DialogCallback;
import com.garbelix.flash.ui.base.DialogHelper;

final class AppUpdateProgressCallback extends DialogCallback {

    final AppUpdateActivity activity;
    private final PluginUpdater updater;

    AppUpdateProgressCallback(AppUpdateActivity activity, PluginUpdater updater) {
        this.activity = activity;
        this.updater = updater;
    }

    @Override
    public final void onCancel() {
        AppEngine.getInstance().getComponent((byte) 1);
        StatisticsReporter.incrementCounter("k17");
        // The dialog and its dismiss listener are in place before startDownload, so progress
        // messages find a dialog to update and a dismissal can stop the download.
        activity.progressDialog = DialogHelper.showProgressDialog(activity);
        activity.progressDialog.setOnDismissListener(
                new AppUpdateDismissListener(this, updater));
        updater.startDownload();
    }
}
