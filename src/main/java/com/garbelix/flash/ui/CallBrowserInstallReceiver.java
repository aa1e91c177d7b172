/*
 * Broadcast receiver that waits for a package install. When the added package's data string
 * contains either of two browser package names, it opens CallBrowserActivity.openUrl through
 * MttLoader with two fixed parameters. It then stores false under a config flag, unregisters
 * itself, finishes the activity and exits the app.
 */
package com.garbelix.flash.ui;

import MTT.MttLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

import java.util.HashMap;

final class CallBrowserInstallReceiver extends BroadcastReceiver {

    final CallBrowserActivity activity;

    CallBrowserInstallReceiver(CallBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        if (action.equals("android.intent.action.PACKAGE_ADDED")) {
            Logger.debug("CallBrowserActivity", "packageName =" + data);
            // contains is used because the data string of a package broadcast is a package URI
            // such as package:name, not a bare name.
            if (data.contains("com.tencent.qbx")
                || data.contains("com.tencent.mtt")) {
                Logger.debug("CallBrowserActivity", "mUrl = " + CallBrowserActivity.openUrl + "!!!!!!!!!!!!!!!!");
                HashMap callMap = new HashMap();
                callMap.put("KEY_PID", "10217");
                callMap.put("KEY_EUSESTAT", "6");
                MttLoader.loadUrl(activity.context, CallBrowserActivity.openUrl, callMap);
                ConfigStore.putBoolean("mSendSidToBrowser", Boolean.valueOf(false));
                // Unregistering before finish stops a later install broadcast from loading the URL
                // again.
                CallBrowserActivity.unregisterInstallReceiver(activity);
                activity.finish();
                AppEngine.getInstance().exitApp();
            }
        }
    }
}
