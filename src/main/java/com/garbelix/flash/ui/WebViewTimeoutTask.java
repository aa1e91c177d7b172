/*
 * Timer task that asks the handler for the cache-only reload, then cancels the whole timer, which
 * also stops the poll task.
 */
package com.garbelix.flash.ui;

import java.util.Timer;
import java.util.TimerTask;

final class WebViewTimeoutTask extends TimerTask {

    final WebViewCacheTask task;
    private final Timer timer;

    WebViewTimeoutTask(WebViewCacheTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public final void run() {
        task.activity.handler.sendEmptyMessage(3);
        timer.cancel();
    }
}
