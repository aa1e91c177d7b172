/*
 * Click listener for the download status control. It acts on the activity's currentState together
 * with the task's state byte: state 2 pauses a running download, states 3 and 11 open the player
 * or start the download, and the reload states restart it. Any exception is caught and only
 * logged.
 */
package com.garbelix.flash.ui;

import android.view.View;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

final class DownloadStatusClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    DownloadStatusClickListener(DownloadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        try {
            // The reload states 8 and 9 start the download again, whether or not a task is left.
            if (activity.downloadTask != null && activity.currentState != 8 && activity.currentState != 9) {
                Logger.debug("DownloadActivity", "plugin_status = " + activity.currentState
                    + " mStatus:" + activity.downloadTask.state);
                switch (activity.currentState) {
                case 2: {
                    // In state 2, a task whose byte is neither 1 nor 2 is left alone.
                    if (activity.downloadTask.state.byteValue() != 2 && activity.downloadTask.state.byteValue() != 1)
                        break;
                    StatisticsReporter.incrementCounter("k22");
                    // After "k22" is counted, the state is set to 11 and the download paused.
                    // progressCode is then set to 209.
                    activity.setState(11);
                    activity.removeTask();
                    activity.progressCode = 209;
                    break;
                }

                case 3:
                case 11:
                    // States 3 and 11 share this path; e.g. currentState 11 with task state 3
                    // opens the player, while task state 1 shows the preparing view and calls
                    // startInteraction with the activity's handler.
                    if (activity.downloadTask.state.byteValue() == 3) {
                        activity.openPlayer();
                    } else {
                        activity.showPreparing();
                        activity.downloadManager.startInteraction(activity.flashInfo, activity.handler);
                    }
                    break;

                default:
                    break;
                }
            } else if (activity.currentState == 8 || activity.currentState == 9) {
                StatisticsReporter.incrementCounter("k23");
                activity.showPreparing();
                activity.downloadManager.startInteraction(activity.flashInfo, activity.handler);
            }
        } catch (Exception exception) {
            // Exceptions are only logged, so any steps that already ran stay done and the rest are
            // skipped.
            Logger.debug("DownloadActivity", String.valueOf(exception));
        }
    }
}
