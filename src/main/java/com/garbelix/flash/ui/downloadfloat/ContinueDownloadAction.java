/*
 * Action for the continue button in failed state 5. If the dialog is still open, it switches to
 * loading state 4 and closing it will call onToggle(true). Then onResume is sent.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class ContinueDownloadAction extends DialogCallback {
	final DownloadDialog dialog;
	
	ContinueDownloadAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		if (this.dialog.dialog != null) {
			this.dialog.setState((byte) 4);
			this.dialog.dialog.setOnDismissListener(new DownloadDismissStartListener(this.dialog));
		}
		this.dialog.listener.onResume();
	}
}
