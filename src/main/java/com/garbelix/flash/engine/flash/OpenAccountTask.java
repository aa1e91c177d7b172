/*
 * Finishes the track's activity, then starts the account manager activity with the game id under
 * "param_gameid". finish does not end the activity at once, so it can still launch the next one.
 */
package com.garbelix.flash.engine.flash;

import android.os.Bundle;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.ui.account.AccountManagerActivity;

/**
 * 任务：结束当前页面并打开账号管理页
 */
final class OpenAccountTask implements Runnable {

	final FlashTrack track;

	private final int gameId;

	OpenAccountTask(FlashTrack track, int gameId) {
		this.track = track;
		this.gameId = gameId;
	}

	@Override
	public final void run() {
		Bundle bundle = new Bundle();
		track.iActivity.finish();
		bundle.putInt("param_gameid", gameId);
		ActivityLauncher.startActivityWithBundle(track.iActivity, bundle,
				AccountManagerActivity.class);
	}
}
