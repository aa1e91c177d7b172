/*
 * WebView for the login page, configured with the app's user agent and with JavaScript enabled,
 * which the javascript: prefill from LoginWebViewClient needs.
 */
package com.garbelix.flash.ui.account;

import android.webkit.WebView;

import com.garbelix.flash.AppInfo;

final class LoginWebView extends WebView {
    final LoginActivity activity;

	public LoginWebView(LoginActivity activity) {
		super(activity);
		this.activity = activity;
		getSettings().setUserAgentString(AppInfo.getUserAgent());
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		setHorizontalScrollbarOverlay(true);
		setVerticalScrollbarOverlay(true);
		enablePlatformNotifications();
	}
}
