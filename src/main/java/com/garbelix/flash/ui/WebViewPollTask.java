package com.garbelix.flash.ui;

import android.os.Message;

import java.util.List;
import java.util.TimerTask;

/**
 * Repeating task. While a cache clear is pending, it sends a random entry of loadingTexts to be shown as
 * loading text.
 */
final class WebViewPollTask extends TimerTask {

    final WebViewCacheTask task;
    private final int textCount;
    private final List indexHistory;
    private final String[] loadingTexts;

    WebViewPollTask(WebViewCacheTask task, int textCount, List indexHistory, String[] loadingTexts) {
        this.task = task;
        this.textCount = textCount;
        this.indexHistory = indexHistory;
        this.loadingTexts = loadingTexts;
    }

    @Override
    public final void run() {
        if (task.activity.cacheClearPending) {
            // pickRandomIndex must return an index that is valid for loadingTexts.
            int random = task.activity.pickRandomIndex(textCount, indexHistory);
            Message message = Message.obtain();
            message.obj = loadingTexts[random];
            // Message 2 makes WebViewHandler show obj as loading text.
            message.what = 2;
            task.activity.handler.sendMessage(message);
        }
    }
}
