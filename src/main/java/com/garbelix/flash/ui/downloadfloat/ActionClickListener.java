/*
 * Click handler for the download dialog's right button. It dismisses the dialog if one is still
 * open, then runs the given action's onCancel if the action is not null.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

import com.garbelix.flash.ui.base.DialogCallback;

final class ActionClickListener implements View.OnClickListener {
	final DownloadDialog dialog;
	private final boolean dismissOnClick;
	private final DialogCallback action;
	
	ActionClickListener(DownloadDialog dialog, DialogCallback action) {
		this.dialog = dialog;
        // Always true here, so the right button closes the dialog before its action runs.
        this.dismissOnClick = true;
        this.action = action;
	}

	@Override
	public final void onClick(View v) {
		if (this.dismissOnClick && this.dialog.dialog != null) {
			this.dialog.dialog.dismiss();
        }
        if (this.action != null) {
            this.action.onCancel();
        }
	}
}
