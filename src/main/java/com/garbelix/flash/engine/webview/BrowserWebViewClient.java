/*
 * Routes a WebView's navigation events through fixed URL rules and passes page start, finish and
 * error on to a WebViewCallback. Every link is loaded in the same view. After a page finishes,
 * some URL prefixes trigger a cookie sync, a reload of an index page, or a load of the page named
 * in a nologin_url parameter. Upload pages are handed to QbWebView for the avatar upload.
 */
package com.garbelix.flash.engine.webview;

import android.graphics.Bitmap;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.ui.WebViewActivity;

import java.net.URLDecoder;

public final class BrowserWebViewClient extends WebViewClient {
    private WebViewCallback callback;

    public BrowserWebViewClient(WebViewCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("Casey", "override=" + url);
        view.loadUrl(url);
        return true;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        Logger.debug("Casey", "finish=" + url);
        super.onPageFinished(view, url);
        if (url.startsWith("http://fg.imtt.qq.com/index")) {
            QbWebView.syncSidCookie();
        } else if (url.startsWith("http://my.imtt.qq.com/u?action=doDelete") && !url.startsWith("http://my.imtt.qq.com/u?action=doDeleteQCookie")) {
            // Only doDelete URLs that are not doDeleteQCookie reach this branch, and each one
            // sends the view back to the index page.
            Logger.debug("Casey", "finish doDelete imtt,load index");
            view.loadUrl("http://fg.imtt.qq.com/index?g_from=0B0");
        } else if (url.startsWith("http://my.html5.qq.com/u?action=doDelete")) {
            Logger.debug("Casey", "finish doDelete html5,load login page");
            if (url.contains("nologin_url=")) {
                int start = url.indexOf("nologin_url=");
                if (start >= 0) {
                    // 12 is the length of "nologin_url=", so start now points at the value. For
                    // example, "...&nologin_url=a%2Fb&x=1" gives "a%2Fb&x=1", which is cut at the
                    // "&" to "a%2Fb" and loaded decoded as "a/b".
                    start += 12;
                    String nologinUrl = url.substring(start);
                    int end = nologinUrl.indexOf("&");
                    // When no parameter follows, the value runs to the end of the URL.
                    if (end < 0) {
                        end = nologinUrl.length();
                    }
                    nologinUrl = nologinUrl.substring(0, end);
                    if (nologinUrl.length() > 0) {
                        Logger.debug("Casey", "nologin_url=" + nologinUrl);
                        view.loadUrl(URLDecoder.decode(nologinUrl));
                    }
                }
            }
        }
        // The callback and cookie sync run for every finished page, after any reload started
        // above.
        this.callback.onPageFinished();
        CookieSyncManager.getInstance().sync();
        // The upload runs only when WebViewActivity holds a chosen file and the view is a
        // QbWebView. onPageStarted stops these same pages from loading further.
        if (url.contains("qq.com/uploadfile") && WebViewActivity.getFileUri() != null && (view instanceof QbWebView)) {
            ((QbWebView) view).uploadAvatar(url);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("Casey", "start=" + url);
        super.onPageStarted(view, url, favicon);
        this.callback.onPageStarted();
        // A flash player pseudo-URL is never fetched. Loading stops and QbWebView.processQbUrl
        // takes the URL instead.
        if (url.contains("qb://player/x-shockwave-flash")) {
            view.stopLoading();
            ((QbWebView) view).processQbUrl(url);
        } else if (url.contains("qq.com/uploadfile") && WebViewActivity.getFileUri() != null && (view instanceof QbWebView)) {
            view.stopLoading();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.debug("WebViewClient", "webview client received error errcode = " + errorCode + " failingUrl is " + failingUrl);
        this.callback.onReceivedError(errorCode, description, failingUrl);
    }
}
