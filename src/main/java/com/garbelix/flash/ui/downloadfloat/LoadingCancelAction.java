/*
 * Cancel action for loading state 4. The left button dismisses first, then this calls
 * onToggle(false).
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class LoadingCancelAction extends DialogCallback {
	final DownloadDialog dialog;
	
	LoadingCancelAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		this.dialog.listener.onToggle(false);
	}
}
