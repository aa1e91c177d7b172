/*
 * Action for the "later" button in update state 2. After the dialog is dismissed, it calls
 * onPause.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class LaterUpdateAction extends DialogCallback {
	final DownloadDialog dialog;
	
	LaterUpdateAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onPause();
	}
}
