/*
 * Applies the messages from LoadCallbackImpl to the owner on the handler's thread, keeping
 * loadingCount as the number of started loads not yet ended. Finish, redirect and error each
 * decrement it, and the listener hears onPageFinished only once it is zero or below. Positive
 * codes are progress.
 */
package com.garbelix.flash.engine.webview;

import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.Logger;

final class LoadingStateHandler extends Handler {
	final QbWebView owner;
	
	 LoadingStateHandler(QbWebView owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {

		Logger.debug("Tiny", "handleMessage msg.what= " + msg.what);
		
		// Only code -3 carries a String; the others leave obj null, which casts without error.
		String url = (String)msg.obj;
		switch (msg.what) {

		case -1:
			Logger.info("Frank", "sendEmptyMessage(LOADING_START)");
			owner.loadingCount++;
			owner.listener.onPageStarted();
			break;
		case -2:
			Logger.info("Frank", "sendEmptyMessage(LOADING_FINISH)");
			owner.launchGame();
			if (owner.getUrl() != null && owner.getUrl().startsWith("http://my.imtt.qq.com/weblogin/mttlogin")) {
				Logger.info("Frank", "qb from imtt-logout:goBack");
				owner.goBack();
			}
			else if (owner.getUrl() != null && owner.getUrl().startsWith("http://my.html5.qq.com/weblogin/s?aid=browserlogin")) {
				Logger.info("Frank", "qb from html5-logout:goBack");
				owner.goBack();
			} else {
				Logger.info("Frank", "qb from login:do nothing");
			}
			owner.loadingCount--;
			if (owner.loadingCount <= 0) {
				owner.listener.onPageFinished();
			}
			break;
		case -3:
			Logger.info("Frank", "sendEmptyMessage(LOADING_NONQB)");
			owner.loadingCount--;
			if (owner.loadingCount <= 0) {
				owner.listener.onPageFinished();
			}
			// superLoadUrl skips QbWebView's loadUrl override, so the redirect target is neither
			// rewritten nor allowed to abort pending requests.
			owner.superLoadUrl(url);
			break;
		case -4:
			Logger.info("Frank", "sendEmptyMessage(LOADING_ERROR)");
			owner.loadingCount--;
			if (owner.loadingCount <= 0) {
				owner.listener.onPageFinished();
			}
			break;
		default:
			if (msg.what>0) {
				// Progress is capped, so 130 is reported as 100; zero and unknown negative codes
				// are dropped.
				msg.what=msg.what>100?100:msg.what;
				owner.listener.onProgressChanged(msg.what);
			}
			break;
		}
	}
}
