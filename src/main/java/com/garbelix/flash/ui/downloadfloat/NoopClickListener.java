/*
 * Empty click handler. Setting it makes the view clickable, so taps on that view are consumed with
 * no action.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

final class NoopClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	NoopClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
	}

}
