/*
 * Web view client for ForumActivity that hides the activity's launcher view when a page finishes
 * or fails to load, and logs page starts and failing URLs under the ForumActivity tag.
 */
package com.garbelix.flash.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.flash.cache.Logger;

final class ForumWebViewClient extends WebViewClient {

	final ForumActivity forumActivity;

	private ForumWebViewClient(ForumActivity forumActivity) {
		super();
		this.forumActivity = forumActivity;
	}

	/**
	 * The byte argument is ignored; this constructor gives package code a way to reach the private
	 * one.
	 */
	ForumWebViewClient(ForumActivity forumActivity, byte marker) {
		this(forumActivity);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		ForumActivity.hideLauncher(this.forumActivity);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		Logger.debug("ForumActivity", "[onPageStarted] url=" + url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		Logger.debug("ForumActivity", "[onReceivedError] failingUrl=" + failingUrl);
		// A load error also hides the launcher, so a failed page does not leave it on screen.
		ForumActivity.hideLauncher(this.forumActivity);
	}
}
