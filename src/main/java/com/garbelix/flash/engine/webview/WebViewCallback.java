package com.garbelix.flash.engine.webview;

public interface WebViewCallback {
    void onErrorCode(int code);

    void onHomeLoaded();

    void onPageFinished();

    void onPageStarted();

    void onReceivedError(int errorCode, String description, String failingUrl);
}
