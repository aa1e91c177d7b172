/*
 * Bridges WebView chrome events to the app: page progress goes to a WebViewCallback, and
 * file-chooser requests store the WebView's ValueCallback on the activity and then launch a picker
 * for openable images.
 */
package com.garbelix.flash.engine.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.WebViewActivity;

/**
 * Hands page progress straight to the observer's onProgressChanged; file choosers are opened on the
 * engine's current context.
 */
public class WKWebChromeClient extends WebChromeClient {
    private final WebViewCallback observer;

    public WKWebChromeClient(WebViewCallback observer) {
      this.observer = observer;
    }

    // 监听网页加载进度changed
    @Override
    public void onProgressChanged(WebView view, int progress) {
        observer.onProgressChanged(progress);
    }

    public void openFileChooser(ValueCallback callback, String acceptType) {
        ((WebViewActivity) AppEngine.getInstance().getContext()).setUploadCallback(callback);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        ((Activity) AppEngine.getInstance().getContext()).startActivityForResult(intent, 1);
    }

    public void openFileChooser(ValueCallback callback) {
        this.openFileChooser(callback, "");
    }
}
