/*
 * Click handler for the download dialog's left button. It dismisses first only when dismissOnClick
 * is set, then runs the action's onCancel if the action is not null.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

import com.garbelix.flash.ui.base.DialogCallback;

final class DismissingClickListener implements View.OnClickListener {
	final DownloadDialog dialog;
	private final boolean dismissOnClick;
	private final DialogCallback action;
	
	DismissingClickListener(final DownloadDialog dialog, final boolean dismissOnClick, final DialogCallback action) {
		this.dialog = dialog;
        // setState passes true for the cancel buttons in states 3 and 4. It passes false in states
        // 0, 1, 2 and 5, so those actions can switch the open dialog to loading.
        this.dismissOnClick = dismissOnClick;
        this.action = action;
	}

	@Override
	public final void onClick(final View v) {
		if (this.dismissOnClick && this.dialog.dialog != null) {
			this.dialog.dialog.dismiss();
        }
        if (this.action != null) {
            this.action.onCancel();
        }
	}
}
