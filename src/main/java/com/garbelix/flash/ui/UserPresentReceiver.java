/*
 * Registered by DownloadActivity to react to a screen unlock. On USER_PRESENT it reads the
 * foreground task's top activity and calls resumeEngine only when that activity's package equals
 * this app's package.
 */
package com.garbelix.flash.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garbelix.flash.cache.Logger;

/**
 * Lets DownloadActivity open the player after the user unlocks the screen, but only if this app
 * is on top.
 */
final class UserPresentReceiver extends BroadcastReceiver {

    /**
     * The activity to resume on unlock; this receiver holds a reference to it for as long as the
     * receiver is registered.
     */
    final DownloadActivity activity;

    UserPresentReceiver(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // USER_PRESENT is sent after the keyguard is dismissed.
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            // The first entry from getRunningTasks is the foreground task.
            ComponentName component = ((ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2).get(0).topActivity;
            Logger.debug("DownloadActivity", "context.getApplicationInfo().packageName = " + context.getApplicationInfo().packageName);
            // Package names are compared exactly. A top activity from another app, such as a
            // launcher, does not resume the engine.
            if (context.getApplicationInfo().packageName.equals(component.getPackageName()))
                activity.resumeEngine();
        }
    }
}
