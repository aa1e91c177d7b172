/*
 * Action for the update button in state 2. If the dialog is still open, it switches to loading
 * state 4 and closing it will call onToggle(true). Then onStart is sent.
 */
package com.garbelix.flash.ui.downloadfloat;

import com.garbelix.flash.ui.base.DialogCallback;

final class UpdateAction extends DialogCallback {
	final DownloadDialog dialog;
	
	UpdateAction(DownloadDialog dialog) {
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
