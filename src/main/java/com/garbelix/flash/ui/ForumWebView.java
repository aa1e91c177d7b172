/*
 * WebView for the forum screen. It uses the app's user agent, enables JavaScript, lets scripts
 * open windows and overlays both scrollbars on the content.
 */
package com.garbelix.flash.ui;

import android.webkit.WebView;

import com.garbelix.flash.AppInfo;

final class ForumWebView extends WebView {
	final ForumActivity activity;	
	
	public ForumWebView(ForumActivity activity) {
		super(activity);
		this.activity = activity;
		this.getSettings().setUserAgentString(AppInfo.getUserAgent());
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		this.setHorizontalScrollbarOverlay(true);
		this.setVerticalScrollbarOverlay(true);
		enablePlatformNotifications();
	}
}
