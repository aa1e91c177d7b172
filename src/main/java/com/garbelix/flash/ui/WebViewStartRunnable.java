/*
 * Runnable that starts the activity's loading animation; WebViewHandler message 1 is what stops
 * it.
 */
package com.garbelix.flash.ui;

final class WebViewStartRunnable implements Runnable {

    final WebViewActivity activity;

    WebViewStartRunnable(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.loadingAnimation.start();
    }
}
