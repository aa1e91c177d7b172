/*
 * One-shot timer task that checks whether the page has loaded. If it has, it tells the handler to
 * hide the loading view and cancels the shared timer. If not, it marks a cache-only reload
 * pending, then schedules a poll task every 3 seconds and a timeout task 9 seconds later on the
 * same timer.
 */
package com.garbelix.flash.ui;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

final class WebViewCacheTask extends TimerTask {

    final WebViewActivity activity;
    private final Timer timer;
    private final int textCount;
    private final List indexHistory;
    private final String[] loadingTexts;

    WebViewCacheTask(WebViewActivity activity, Timer timer, int textCount, List indexHistory, String[] loadingTexts) {
        this.activity = activity;
        this.timer = timer;
        this.textCount = textCount;
        this.indexHistory = indexHistory;
        this.loadingTexts = loadingTexts;
    }

    @Override
    public final void run() {
        if (activity.pageLoaded) {
            activity.handler.sendEmptyMessage(1);
            timer.cancel();
        } else {
            // Set before scheduling, so the first poll, which runs at once, already sees it.
            activity.cacheClearPending = true;
            timer.schedule(new WebViewPollTask(this, textCount, indexHistory, loadingTexts), 0L, 3000L);
            timer.schedule(new WebViewTimeoutTask(this, timer), 9000L);
        }
    }
}
