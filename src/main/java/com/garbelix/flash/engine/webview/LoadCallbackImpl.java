/*
 * Turns load-thread callbacks into messages on the owner's loadingHandler, so LoadingStateHandler
 * applies start, finish, redirect and error on that handler's thread.
 */
package com.garbelix.flash.engine.webview;

import android.os.Message;

final class LoadCallbackImpl implements LoadCallback {
	final QbWebView owner;
	
	LoadCallbackImpl(QbWebView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onStart() {
		Message msg = Message.obtain();
		// Codes -1 to -4 must match the cases of LoadingStateHandler; only onRedirect puts a
		// value, the URL, in obj.
		msg.what = -1;
		owner.loadingHandler.sendMessage(msg);
	}
	
	@Override
	public final void onFinish() {
		Message msg = Message.obtain();
		msg.what = -2;
		owner.loadingHandler.sendMessage(msg);
	}
	
	@Override
	public final void onRedirect(String url) {
		Message msg = Message.obtain();
		msg.what = -3;
		msg.obj = url;
		owner.loadingHandler.sendMessage(msg);
	}
	
	@Override
	public final void onError() {
		Message msg = Message.obtain();
		msg.what = -4;
		owner.loadingHandler.sendMessage(msg);
	}
}
