package com.garbelix.flash.ui;

import android.os.Message;

import java.util.List;
import java.util.TimerTask;

/**
 * Repeating task. While a cache clear is pending, it sends a random entry of urls to be shown as
 * loading text.
 */
final class WebViewPollTask extends TimerTask {

    final WebViewCacheTask task;
    private final int index;
    private final List list;
    private final String[] urls;

    WebViewPollTask(WebViewCacheTask task, int index, List list, String[] urls) {
        this.task = task;
        this.index = index;
        this.list = list;
        this.urls = urls;
    }

    @Override
    public final void run() {
        if (task.activity.cacheClearPending) {
            // pickRandomIndex must return an index that is valid for urls.
            int random = task.activity.pickRandomIndex(index, list);
            Message message = Message.obtain();
            message.obj = urls[random];
            // Message 2 makes WebViewHandler show obj as loading text.
            message.what = 2;
            task.activity.handler.sendMessage(message);
        }
    }
}
