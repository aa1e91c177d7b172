/*
 * Handles keys on the download dialog. When Back is released, it dismisses the dialog if still
 * open and calls onToggle(false).
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.garbelix.flash.cache.Logger;

final class DownloadKeyListener implements DialogInterface.OnKeyListener {
	final DownloadDialog dialog;
	
	DownloadKeyListener(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (event.getAction() == KeyEvent.ACTION_UP) {
					Logger.debug("DownloadDialog", "has pressed KEYCODE_BACK");
					if (this.dialog.dialog != null) {
						this.dialog.dialog.dismiss();
					}
					this.dialog.listener.onToggle(false);
				}
				break;			
		}
		// Returns true for every key and action, so the dialog's own handling never runs and a
		// Back press-down is consumed with no effect. If the start listener is installed, the
		// dismissal also delivers onToggle(true).
		return true;
	}
}
