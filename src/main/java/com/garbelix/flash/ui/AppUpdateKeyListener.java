/*
 * Key listener for the update dialog that treats releasing the back key as cancelling the update.
 */
package com.garbelix.flash.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.garbelix.flash.cache.Logger;

final class AppUpdateKeyListener implements DialogInterface.OnKeyListener {

    final AppUpdateActivity activity;

    AppUpdateKeyListener(AppUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            Logger.debug("AppUpdateActivity", "has pressed KEYCODE_BACK");
            AppUpdateActivity.onUpdateCancelled(activity);
        }
        // Returns true for every key, pressed or released, so the dialog never handles keys
        // itself, including its default back-key dismissal.
        return true;
    }
}
