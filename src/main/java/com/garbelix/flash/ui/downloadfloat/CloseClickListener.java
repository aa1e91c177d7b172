/*
 * Click handler for the guide's close button. It leaves guide mode and moves the window back to
 * its default screen position.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	CloseClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View arg0) {

		owner.setGuideMode(false, -1);
		owner.moveTo(DownloadFloatWin.defaultX, DownloadFloatWin.defaultY);
	}

}
