/*
 * Handles LoadingActivity's messages on the looper of the thread that created it. It launches the
 * flash game for what 1, opens the login screen for 2, shows error toasts for 3 and 4, and opens
 * an H5 game through BrowserLauncher for 5.
 */
package com.garbelix.flash.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.TypeList;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.account.LoginActivity;
import com.garbelix.flash.ui.gamezone.BrowserLauncher;

final class LoadingHandler extends Handler {

	final LoadingActivity activity;

	LoadingHandler(LoadingActivity loadingActivity) {
		super();
		this.activity = loadingActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				AppEngine.getInstance().getLauncher().onFlashInfo(this.activity, (FlashInfo) msg.obj);
				break;
			case 2:
				Bundle bundle = new Bundle();
				// A positive game id is passed to the login screen; otherwise the play URL is
				// passed, so the login screen gets whichever one identifies the game.
				if (activity.gameId > 0) {
					bundle.putInt("gameId", activity.gameId);
				} else {
					bundle.putString("playUrl", activity.playUrl);
				}
				ActivityLauncher.startActivityWithAction(activity, this.activity.action, bundle,
						LoginActivity.class);
				break;
			case 3:
				Toast.makeText(this.activity, "网络不给力，请检查您的网络", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(this.activity, "游戏参数有误，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				TypeList h5info = (TypeList) msg.obj;
				BrowserLauncher browserLauncher = new BrowserLauncher();
				Logger.debug("LoadingActivity", "h5info.h5PlayUrl = " + h5info.playUrl + "!!!!!!!!!!");
				// The activity becomes the launcher's listener because it stays open in this case.
				browserLauncher.setListener(this.activity);
				browserLauncher.openH5Game(h5info);
				break;
			default:
				break;
		}
		// Every message except 5, unknown ones included, finishes the loading activity after it is
		// handled.
		if (msg.what != 5) {
			this.activity.finish();
		}
	}
}
