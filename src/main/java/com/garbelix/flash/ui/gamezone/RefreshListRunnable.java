/*
 * Runs resetDownloadProgress on the page of a PlayParamCallback, so that reset can be posted to
 * the page's handler.
 */
package com.garbelix.flash.ui.gamezone;

final class RefreshListRunnable implements Runnable {
    final PlayParamCallback playCallback;
    RefreshListRunnable(PlayParamCallback playCallback) {
        this.playCallback = playCallback;
    }

    @Override
    public final void run() {
        playCallback.page.resetDownloadProgress();
    }
}
