/*
 * Dismiss listener installed when a download is started, set up, updated or continued. On
 * dismissal it calls onToggle(true), then clears the dialog field like the default listener.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.DialogInterface;

import com.garbelix.flash.cache.Logger;

final class DownloadDismissStartListener implements DialogInterface.OnDismissListener {
	final DownloadDialog dialog;
	
	DownloadDismissStartListener(DownloadDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		Logger.debug("DownloadDialog", "prepareStartDownload onDismiss");
		this.dialog.listener.onToggle(true);
		this.dialog.dialog = null;
	}
}
