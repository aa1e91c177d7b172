/*
 * Reacts to codes 0, -1 and 1 posted to the owner's resultHandler. Code 0 reports a page start to
 * the listener, while -1 and 1 load the String URL in obj with the extra request headers.
 */
package com.garbelix.flash.engine.webview;

import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.Logger;

import java.util.Map;

final class LoadResultHandler extends Handler {
	final QbWebView owner;
	
	LoadResultHandler(QbWebView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		String url = null;
		switch (msg.what) {

		case 0:
			Logger.info("Frank", "sendEmptyMessage(START)");
			owner.listener.onPageStarted();
			break;
		// Unlike code 1, code -1 first tells the listener the page finished, then loads through
		// loadWithRequestHeaders.
		case -1:
			Logger.info("Frank", "sendEmptyMessage(ERROR)");
			owner.listener.onPageFinished();
			url = (String) msg.obj;
			owner.loadWithRequestHeaders(url);
			break;
		case 1:
			Logger.info("Frank", "sendEmptyMessage(FINISH)");
			url = (String) msg.obj;
			Map mapHeads = QbWebView.buildRequestHeaders();
			Logger.error("WKWebView", "invoke getLocationHeader");
			owner.loadUrlWithHeaders(url, mapHeads);
			break;
		default:
			break;
		}
	}
	
}
