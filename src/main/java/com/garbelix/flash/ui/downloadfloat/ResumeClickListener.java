/*
 * Handles taps on the window body. When the current task is in state 5, it shows the prepare view
 * again and re-subscribes to download events. currentTask must be non-null here.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

import com.garbelix.flash.cache.Logger;

final class ResumeClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	ResumeClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		Logger.debug("DownloadFloatWin", "resume");
		if (owner.currentTask.getState() == 5) {
			owner.showPrepareWin();
		}
	}

}
