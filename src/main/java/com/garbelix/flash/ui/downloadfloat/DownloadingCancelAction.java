/*
 * Cancel action for downloading state 3. The left button dismisses first, then this calls
 * onToggle(false).
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class DownloadingCancelAction extends DialogCallback {
	final DownloadDialog dialog;
	
	DownloadingCancelAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onToggle(false);
	}
}
