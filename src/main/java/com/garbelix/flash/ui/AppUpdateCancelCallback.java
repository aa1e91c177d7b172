/*
 * Cancel handler for the update prompt dialog. It keeps the AppUpdateActivity it was built with so
 * that the static onUpdateCancelled can act on that instance.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.DialogCallback;

final class AppUpdateCancelCallback extends DialogCallback {

    AppUpdateCancelCallback(AppUpdateActivity activity) {
        this.activity = activity;
    }

    final AppUpdateActivity activity;

    @Override
    public final void onCancel() {
        AppEngine.getInstance().getComponent((byte) 1);
        // Increments "k35", then hands off to onUpdateCancelled().
        StatisticsReporter.incrementCounter("k35");
        AppUpdateActivity.onUpdateCancelled(activity);
    }
}
