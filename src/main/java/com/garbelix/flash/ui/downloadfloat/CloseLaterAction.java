/*
 * Action for the "later" button in state 0. It calls onToggle(false) on the dialog's
 * StateCallback.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class CloseLaterAction extends DialogCallback {
	final DownloadDialog dialog;
	
	CloseLaterAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onToggle(false);
	}
}
