/*
 * Default dismiss listener. It clears DownloadDialog's dialog field so later update calls do
 * nothing until show runs again.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.DialogInterface;

final class DownloadDismissListener implements DialogInterface.OnDismissListener {
	final DownloadDialog dialog;
	
	DownloadDismissListener(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		this.dialog.dialog = null;
	}
}
