/*
 * Click handler for the close-all button. It stops the float manager's monitoring, hides the
 * window and unsubscribes the window from download events.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

final class CloseAllClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	CloseAllClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.floatManager.stopMonitoring();
		owner.hide();

		owner.downloadManager.removeObserver(owner);
	}

}
