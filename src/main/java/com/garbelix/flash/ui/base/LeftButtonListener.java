/*
 * Left-button click handler. It dismisses the dialog first and then calls onCancel, but only if a
 * callback was supplied; with a null callback it just closes the dialog.
 */
package com.garbelix.flash.ui.base;

import android.view.View;

final class LeftButtonListener implements View.OnClickListener {
    final CustomAlertDialog dialog;
    private final DialogCallback callback;

    LeftButtonListener(CustomAlertDialog dialog, DialogCallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void onClick(View v) {
    	dialog.dismiss();
		if (callback != null) {
			callback.onCancel();
		}
    }
}
