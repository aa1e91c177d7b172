/*
 * Action for the setup button in state 0. If the dialog is still open, it switches to loading
 * state 4 and closing it will call onToggle(true). Then onStart is sent.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class StartDownloadAction extends DialogCallback {
	final DownloadDialog dialog;
	
	StartDownloadAction(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel() {
		if (this.dialog.dialog != null) {
			this.dialog.setState((byte) 4);
			this.dialog.dialog.setOnDismissListener(new DownloadDismissStartListener(this.dialog));
        }
		this.dialog.listener.onStart();
	}
}
