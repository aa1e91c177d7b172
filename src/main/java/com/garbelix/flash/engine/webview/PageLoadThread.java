/*
 * Runs QbWebView.doUploadAvatar for one URL on its own thread, so the upload does not block the
 * thread that starts it.
 */
package com.garbelix.flash.engine.webview;

final class PageLoadThread extends Thread {
    private final String url;
    final QbWebView webView;

    PageLoadThread(QbWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        this.webView.doUploadAvatar(this.url);
    }
}
