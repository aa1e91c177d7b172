/*
 * Main-thread handler for the app update download. Message 2 carries a percent in arg1 that drives
 * the progress bar and its text. Message 3 means the download ended; it is checked by MD5 before
 * install. Message 4 reports a failure. Both failure paths and a finished percent call
 * AppUpdateActivity.postDelayedTask.
 */
package com.garbelix.flash.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.update.PluginUpdater;

final class AppUpdateHandler extends Handler {

    final AppUpdateActivity activity;

    AppUpdateHandler(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch(message.what) {
        default:
            break;

        case 2:
            int percent = message.arg1;
            // progressDialog is null once the progress dialog is gone, and then only the dismiss
            // check below runs.
            if (activity.progressDialog != null) {
                ProgressBar progressBar = (ProgressBar) activity.progressDialog.
                    findViewById(R.id.extra_progress_bar);
                progressBar.setProgress(percent);
                TextView textView = (TextView) activity.progressDialog.
                    findViewById(R.id.extra_progress_text);
                textView.setText(percent + "%");
            }
            // At 100 or more the delayed task is scheduled even if the dialog is already gone; for
            // example, arg1 of 100 first sets the bar to 100 and the text to "100%", then
            // schedules it.
            if (percent >= 100)
                AppUpdateActivity.postDelayedTask(activity);
            break;

        case 3:
            if (PluginUpdater.verifyDownloadedMd5()) {
                Logger.debug("AppUpdateActivity", "begin install updated app from2");
                // The app exits right after starting the install, without waiting for it to
                // finish.
                PluginUpdater.installPlugin();
                AppEngine.getInstance().exitApp();
            } else {
                // A failed checksum shows an error toast and never installs.
                Toast.makeText(activity, R.string.apk_package_error, Toast.LENGTH_SHORT).show();
                AppUpdateActivity.postDelayedTask(activity);
            }
            break;

        case 4:
            Toast.makeText(activity, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
            AppUpdateActivity.postDelayedTask(activity);
            break;
        }
    }
}
