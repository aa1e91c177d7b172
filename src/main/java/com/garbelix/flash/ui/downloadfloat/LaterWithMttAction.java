/*
 * Action for the "later" button in state 1. After the dialog is dismissed, it calls onStop.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class LaterWithMttAction extends DialogCallback {
	final DownloadDialog dialog;
	
	LaterWithMttAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onStop();
	}
}
