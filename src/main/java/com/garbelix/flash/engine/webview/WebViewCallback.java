/*
 * Receives page progress, home-load, start, finish and error events from the web view layer.
 */
package com.garbelix.flash.engine.webview;

public interface WebViewCallback {
    void onProgressChanged(int progress);

    void onHomeLoaded();

    void onPageFinished();

    void onPageStarted();

    void onReceivedError(int errorCode, String description, String failingUrl);
}
