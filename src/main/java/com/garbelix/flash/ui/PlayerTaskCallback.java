/*
 * Confirm handler for a player dialog that counts the confirmation under a statistics key, then
 * calls exitPlayer on the activity it was built with.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.DialogCallback;

final class PlayerTaskCallback extends DialogCallback {

    final PlayerActivity activity;

    PlayerTaskCallback(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfirm() {
        AppEngine.getInstance().getComponent((byte) 1);
        StatisticsReporter.incrementCounter("k27");
        activity.exitPlayer();
    }
}
