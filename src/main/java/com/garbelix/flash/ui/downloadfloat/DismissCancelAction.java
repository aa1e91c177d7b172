/*
 * Action for the cancel button in failed state 5. After the dialog is dismissed, it calls
 * onToggle(false).
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class DismissCancelAction extends DialogCallback {
	final DownloadDialog dialog;
	
	DismissCancelAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onToggle(false);
	}
}
