/*
 * Confirm-button handler for the exit dialog. It dismisses the dialog only if it is still showing,
 * then calls the callback's onConfirm; the callback and the check box must both be non-null.
 */
package com.garbelix.flash.ui.base;

import android.view.View;
import android.widget.CheckBox;

final class ExtraConfirmListener implements View.OnClickListener {
    private final CheckBox checkBox;
    private final CustomAlertDialog dialog;
    private final DialogCallback callback;
    
    ExtraConfirmListener(CustomAlertDialog dialog,DialogCallback callback, CheckBox checkBox) {
        this.dialog = dialog;
        this.callback = callback;
        this.checkBox = checkBox;
    }

    @Override
    public final void onClick(View v) {
    	if (null != dialog) {
    		if (dialog.isShowing()) 
    			dialog.dismiss();
    	}
    	
    	checkBox.isChecked();
    	callback.onConfirm();
    }
}
