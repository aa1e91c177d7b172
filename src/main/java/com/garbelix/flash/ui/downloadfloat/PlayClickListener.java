/*
 * Handles the play button. It detaches the window as close-all does, resets the buttons to switch
 * mode, then opens the current task's flash content. Platform levels below FROYO open
 * DownloadActivity and higher levels open PlayerActivity. currentTask must be set, because its
 * flash info is read unconditionally.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.os.Build;
import android.view.View;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.DownloadActivity;
import com.garbelix.flash.ui.PlayerActivity;
import com.garbelix.flash.ui.base.BaseActivity;

final class PlayClickListener implements View.OnClickListener {

	final DownloadFloatWin owner;

	PlayClickListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.floatManager.stopMonitoring();
		owner.hide();
		owner.showSwitchButton();
		owner.downloadManager.removeObserver(owner);
		int version;
		try {
			// Build.VERSION.SDK is a string. If it fails to parse, version 0 falls below FROYO and
			// DownloadActivity is chosen.
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
			version = 0;
		}
		// When the engine context is a BaseActivity, its application context starts the activity;
		// otherwise the engine context itself is passed.
		if (AppEngine.getInstance().getContext() instanceof BaseActivity) {
			if (version < Build.VERSION_CODES.FROYO)
				ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext()
						.getApplicationContext(), owner.currentTask.getFlashInfo(),
						DownloadActivity.class);
			else
				ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext()
						.getApplicationContext(), owner.currentTask.getFlashInfo(),
						PlayerActivity.class);
		} else if (version < Build.VERSION_CODES.FROYO) {
			ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext(),
					owner.currentTask.getFlashInfo(), DownloadActivity.class);
		} else {
			ActivityLauncher.startFlashActivity(AppEngine.getInstance().getContext(),
					owner.currentTask.getFlashInfo(), PlayerActivity.class);
		}
	}

}
