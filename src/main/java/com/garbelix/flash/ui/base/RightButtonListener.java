/*
 * Right-button click handler that works like the left one: it dismisses the dialog, then calls
 * onCancel only when a callback exists, so passing null gives a plain close button.
 */
package com.garbelix.flash.ui.base;

import android.view.View;

final class RightButtonListener implements View.OnClickListener {
    final CustomAlertDialog dialog;
    private final DialogCallback callback;

    RightButtonListener(CustomAlertDialog dialog, DialogCallback callback) {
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
