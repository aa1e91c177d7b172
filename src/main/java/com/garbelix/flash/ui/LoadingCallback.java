/*
 * Receives data-loading results for LoadingActivity and turns them into messages on the activity's
 * handler: what 1 carries a FlashInfo, 5 a TypeList, and 2, 3 and 4 signal error codes. Nothing is
 * posted once the user has pressed back. Success messages are delayed so the handler acts no
 * sooner than one second after startTime.
 */
package com.garbelix.flash.ui;

import android.os.Message;

import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.TypeList;
import com.garbelix.flash.engine.config.DataCallback;

final class LoadingCallback implements DataCallback {

	private final long startTime;
	
	final LoadingActivity activity;

	LoadingCallback(LoadingActivity loadingActivity, long startTimeMillis) {
		super();
		this.activity = loadingActivity;
		this.startTime = startTimeMillis;
	}

	@Override
	public final void onObject(int gameId, Object object, boolean isFlashInfo) {
		if (!this.activity.backPressed) {
			long sleepTimeMillis;
			if (isFlashInfo) {
				FlashInfo flashInfo = (FlashInfo) object;
				flashInfo.actionName = this.activity.action;
				flashInfo.flashVars = flashInfo.flashVars.replaceAll("qqb=0", "qqb=1");
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = flashInfo;
				// Example: if loading took 300 ms the message waits 700 ms; after 1500 ms the
				// remainder is negative, is clamped to 0 and the message is sent at once.
				sleepTimeMillis = (1000L - (System.currentTimeMillis() - this.startTime));
				this.activity.handler.sendMessageDelayed(msg,
						sleepTimeMillis >= 0 ? sleepTimeMillis : 0);
			} else {
				TypeList h5info = (TypeList) object;
				Message msg = Message.obtain();
				msg.what = 5;
				msg.obj = h5info;
				sleepTimeMillis = (1000L - (System.currentTimeMillis() - this.startTime));
				this.activity.handler.sendMessageDelayed(msg,
						sleepTimeMillis >= 0 ? sleepTimeMillis : 0);
			}
		}
	}

	@Override
	public final void onError(int gameId, byte errorCode) {
		if (!this.activity.backPressed) {
			if (errorCode == 3) { // 未登陆
				this.activity.handler.sendEmptyMessage(2);
			} else if (errorCode == 2) { // 网络错误
				this.activity.handler.sendEmptyMessage(3);
			} else if (errorCode == 1) {
				// Any other error code posts nothing, so the loading activity stays open.
				this.activity.handler.sendEmptyMessage(4);
			}
		}
	}
}
