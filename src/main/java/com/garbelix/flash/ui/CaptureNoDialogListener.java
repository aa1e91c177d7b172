/*
 * Click listener that logs the press and asks CaptureActivity to hide its controls; it keeps no
 * state of its own.
 */
package com.garbelix.flash.ui;

import android.util.Log;
import android.view.View;

final class CaptureNoDialogListener implements View.OnClickListener {

    final CaptureActivity activity;

    CaptureNoDialogListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("CaptureActivity", "noDialog");
        activity.hideControls();
    }
}
