/*
 * Handler that answers any message, whatever its what value, by starting GameZoneActivity and
 * finishing the splash screen, so the first message delivered ends the splash.
 */
package com.garbelix.flash.ui;

import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;

final class SplashHandler extends Handler {

    final SplashActivity activity;

    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        ActivityLauncher.startActivity(activity, GameZoneActivity.class);
        activity.finish();
    }
}
