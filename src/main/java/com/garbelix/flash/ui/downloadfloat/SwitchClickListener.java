/*
 * Handles the switch button. It stops monitoring, hides the window, unsubscribes it from download
 * events and opens DownloadActivity for the current task's flash info.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.View;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.DownloadActivity;
import com.garbelix.flash.ui.base.BaseActivity;

final class SwitchClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	SwitchClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		Logger.debug("DownloadFloatWin", "" + owner.downloadManager.isOngoingTask());
		owner.floatManager.stopMonitoring();
		owner.hide();
		owner.downloadManager.removeObserver(owner);

		// The play button is left visible for the next time the window is shown; refreshProgress
		// and showSwitchButton flip it back.
		owner.switchButton.setVisibility(View.GONE);
		owner.playButton.setVisibility(View.VISIBLE);

		// currentTask must be non-null. With a BaseActivity engine context, the application
		// context starts the activity.
		if (AppEngine.getInstance().getContext() instanceof BaseActivity)
			ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext()
					.getApplicationContext(), owner.currentTask.getFlashInfo(),
					DownloadActivity.class);
		else
			ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext(),
					owner.currentTask.getFlashInfo(), DownloadActivity.class);
	}

}
