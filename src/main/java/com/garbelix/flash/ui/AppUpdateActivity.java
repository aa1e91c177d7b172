/*
 * Shows the app update prompt using update details saved earlier in ConfigStore. initViews
 * rebuilds the update record from the stored keys. If PluginUpdater reports the download ready, it
 * installs at once; otherwise it shows a dialog whose buttons start the update or cancel.
 * Cancelling a forced update exits the app. Cancelling an optional one returns to
 * CallBrowserActivity with the original openUrl and a fromCancelUpdate flag, so that activity
 * skips its version check and does not send the user back here.
 */
package com.garbelix.flash.ui;

import MTT.PluginRspInfo;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.update.PluginUpdateInfo;
import com.garbelix.flash.engine.update.PluginUpdater;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.base.CustomAlertDialog;
import com.garbelix.flash.ui.base.DialogHelper;

public class AppUpdateActivity extends BaseActivity {
    private Handler handler = null;
    String openUrl = null;
    CustomAlertDialog progressDialog;
    boolean forceUpdate = false;
    
    @Override
    public final byte getPageType() {
        return 14;
    }

    
    @Override
    public final void initViews() {
        Logger.debug("AppUpdateActivity", "onCreate");
        setContentView(R.layout.callbrowser);
        openUrl = getIntent().getStringExtra("openUrl");
        // The handler receives progress from PluginUpdater, which gets it as a constructor
        // argument below.
        handler = new AppUpdateHandler(this);
        PluginRspInfo pluginInfo = new PluginRspInfo();
        pluginInfo.setSPluginName(ConfigStore.getString("mAppUpdateName", ""));
        pluginInfo.setIFileSize(ConfigStore.getLong("mAppUpdateFileSize"));
        pluginInfo.setmMD5(ConfigStore.getString("mAppUpdateMD5", ""));
        pluginInfo.setSDescription(ConfigStore.getString("mAppUpdateDescription", ""));
        pluginInfo.setSDownLoadUrl(ConfigStore.getString("mAppUpdateDlUrl", ""));
        pluginInfo.setSTips(ConfigStore.getString("mAppUpdateTips", ""));
        pluginInfo.setSVersion(ConfigStore.getString("mAppUpdateVersion", "v0.000"));
        pluginInfo.setForceUpdate(ConfigStore.getInt("mAppUpdateForced"));
        // The update is forced only when the stored value is exactly 1. A missing or different
        // value leaves it optional.
        forceUpdate = (1 == pluginInfo.getForceUpdate());
        Logger.debug("AppUpdateActivity", "[onCreate] forceUpdate?"+forceUpdate);
        PluginUpdateInfo info = new PluginUpdateInfo(pluginInfo);
        PluginUpdater updater = new PluginUpdater(info, handler);
        
        // If either check passes, the update already on disk goes straight to installation and the
        // app exits, so no dialog is ever built.
        if (PluginUpdater.checkPluginStatus() == -16772605 || PluginUpdater.checkDownloadedFile()) {
            Logger.debug("AppUpdateActivity", "begin install updated app from1");
            PluginUpdater.installPlugin();
            AppEngine.getInstance();
            AppEngine.exitApp();
            return;
        }
        
        AppUpdateCancelCallback cancelCallback = new AppUpdateCancelCallback(this);
        AppUpdateProgressCallback clickCallback = new AppUpdateProgressCallback(this, updater);
        
        AppUpdateKeyListener keyListener = new AppUpdateKeyListener(this); 
        
        StringBuilder msg = new StringBuilder();
                 
        // The version is shown from its second character, so "v1.2" appears as "1.2", followed on
        // the next line by the description.
        msg.append("有新版本"+ info.getVersion().substring(1) + ",是否更新?" + "\n");
        msg.append(info.getDescription());
                
        // A forced update gets a dialog without a cancel callback, so it offers only the update
        // button and the key listener.
        if(forceUpdate)
        {  
            // replaceAll strips literal "<br />" tags from the text before it is displayed.
            DialogHelper.showKeyTextDialogSimple(this, msg.toString().replaceAll("<br />","") , clickCallback,keyListener);
        }
        else
        {
            DialogHelper.showKeyTextDialog(this, msg.toString().replaceAll("<br />",""), clickCallback, cancelCallback, keyListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("AppUpdateActivity", "onResume");
    }

    // 强制更新时退出应用，否则带着原地址回到CallBrowserActivity
    static void onUpdateCancelled(AppUpdateActivity activity) {
        if (activity.forceUpdate) {
            AppEngine.getInstance();
            AppEngine.exitApp();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("openUrl", activity.openUrl);
            bundle.putBoolean("fromCancelUpdate", true);
            // The intent's action is carried over and openUrl is passed back, so
            // CallBrowserActivity opens the same page it would have opened before the update
            // prompt.
            ActivityLauncher.startActivityWithAction(activity, activity.getIntent().getAction(), bundle,
                    CallBrowserActivity.class);
            // Finishing removes the prompt, so this activity does not stay behind
            // CallBrowserActivity.
            activity.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.debug("AppUpdateActivity", "onKeyDown keyCode:" + keyCode);
        
        // Back exits the whole app here whether or not the update is forced, and the event still
        // reaches the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppEngine.getInstance();
            AppEngine.exitApp();
        } 
        return super.onKeyDown(keyCode, event);
    }

    static void postDelayedTask(AppUpdateActivity activity) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread. AppUpdateDismissRunnable runs one second later.
        new Handler().postDelayed(new AppUpdateDismissRunnable(activity), 1000L);
    }
}
