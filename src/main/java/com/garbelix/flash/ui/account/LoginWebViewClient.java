/*
 * Watches page loads in the login web view to prefill the form, drive the loading overlay and
 * capture the session id. When the login page itself finishes, the engine's pending data is
 * injected into the name field, unless this is a new login. A finished page whose URL contains
 * sid= gives the sid directly; a page outside the login path falls back to the sid cookie. In both
 * cases the view goes back and the network component is asked for user info, which returns through
 * LoginActivity's callbacks.
 */
package com.garbelix.flash.ui.account;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LoginWebViewClient extends WebViewClient {
    final LoginActivity activity;
	LoginWebViewClient(LoginActivity activity) {
		this.activity = activity;
	}
    @Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
        Logger.debug("Tiny", "[onPageFinished] url=" + url);
		if (url.equals("http://my.html5.qq.com/weblogin/s?aid=browserlogin&g_ut=3&btype=flashgame") && !this.activity.newLogin) {
            // Skipped when the engine's pending data is empty.
            if(!"".equals(AppEngine.getInstance().getPendingData())){
                Logger.debug("LoginActivity", "inject js, js= " + this.activity.qqScript);
                // Swaps the placeholder for the pending data and appends the snippet that shows
                // the clear button, then runs the result through a javascript: URL.
                this.activity.qqScript = this.activity.qqScript.replace("GAMEZONE_QQ_NUMBER", AppEngine.getInstance().getPendingData());
                this.activity.qqScript += "var $del = document.querySelector(\"body #clearQQ\");if($del){$del.style.display=\"\"}";
                view.loadUrl("javascript:" + this.activity.qqScript);
            }
		}
		// Only the first finished page hides the initial overlay; after that the flag stays false.
		if (this.activity.loginPending) {
            this.activity.loadingAnim.stop();
            activity.launcherView.setVisibility(View.GONE);
            this.activity.loginPending = false;
		}
		if (url.contains("sid=")) {
            // Example: for a URL ending ?sid=ab12&x=1, startIndex points just past sid= and
            // endIndex at the &, giving ab12. If no & follows, the sid runs to the end of the URL.
            int startIndex = url.indexOf("sid=") + 4;
            int endIndex = url.indexOf("&", startIndex);
            if(endIndex==-1){
                endIndex = url.length();
            }
			this.activity.sid = url.substring(startIndex,endIndex);
            Logger.debug("Tiny", "[onPageFinished] sid=" + (this.activity.sid == null ? "null" : "***"));
            // Moves the web view back off the page that carried the sid before asking for user
            // info.
            this.activity.webView.goBack();
            ((NetworkManager) AppEngine
                    .getInstance().getComponent((byte) 11)).getUserInfo(this.activity.sid, this.activity);
        } else if (!url.contains("http://my.html5.qq.com/weblogin/")) {
            // For a page outside the login path, the sid is read from the cookies instead. When
            // none is found, the view still goes back but no request is sent.
            this.activity.sid = getSid(CookieManager.getInstance().getCookie("html5.qq.com"));
            this.activity.webView.goBack();
            Logger.debug("Tiny", "[onPageFinished] sid=" + (this.activity.sid == null ? "null" : "***"));
            if(this.activity.sid!=null){
                ((NetworkManager) AppEngine
                        .getInstance().getComponent((byte) 11)).getUserInfo(this.activity.sid, this.activity);
            }
        }
	}

	private String getSid(String rawCookiesInfo) {
		Logger.debug("Tiny", "[getSid] cookie=" + (rawCookiesInfo == null ? "null" : "***"));
		String sid = null;
		if (rawCookiesInfo != null) {
			// The lookbehind accepts sid= only at the start or after a ; or whitespace, so a
			// cookie such as xsid is skipped. Example: a=1; sid=ab12; b=2 yields ab12, because the
			// value stops at the next semicolon.
			Matcher matcher = Pattern.compile("(?<![^;\\s])sid=[^;]*").matcher(rawCookiesInfo);
			if (matcher.find()) {
				String pair = matcher.group();
				Logger.debug("Tiny", "[getSid] sid=***");
				sid = pair.substring(pair.indexOf("=") + 1);
			}
		}
		return sid;
	}

    @Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
        Logger.debug("Tiny", "[onPageStarted] url=" + url);
        // A page outside the login path shows the overlay again with the logging-in text and
        // restarts the spinner on a later loop turn.
        if(!url.contains("http://my.html5.qq.com/weblogin/")){
            this.activity.launcherView.setVisibility(View.VISIBLE);
            this.activity.msgView.setText(this.activity.getString(R.string.do_login));
            this.activity.launcherView.post(new RestartAnimRunnable(this.activity));
        }


	}

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Only logs the error; the overlay and login state are left unchanged.
        Logger.debug("Tiny", "[onReceivedError] failingUrl=" + failingUrl);
    }

}
