/*
 * Runnable that dismisses the activity's progress dialog if one is shown and clears the reference,
 * so a second run does nothing.
 */
package com.garbelix.flash.ui;

final class AppUpdateDismissRunnable implements Runnable {

    final AppUpdateActivity activity;

    AppUpdateDismissRunnable(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.progressDialog != null) {
            activity.progressDialog.dismiss();
            activity.progressDialog = null;
        }
    }
}
