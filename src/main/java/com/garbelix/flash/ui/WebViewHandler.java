/*
 * Main-thread handler for WebViewActivity's loading UI. Message 1 hides the loading view, 2 shows
 * the text in obj, 3 reloads the current URL from cache when a reload is pending, 4 dismisses a
 * progress dialog from obj and shows a cache toast, and 5 asks the engine about updates.
 */
package com.garbelix.flash.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

final class WebViewHandler extends Handler {

    final WebViewActivity activity;

    WebViewHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        Logger.debug("WebViewActivity", "mHandler msg.what=" + message.what);
        if (message.what == 1) {
            activity.loadingView.setVisibility(View.GONE);
            activity.loadingAnimation.stop();
        } else if (message.what == 2) {
            activity.loadingText.setVisibility(View.VISIBLE);
            activity.loadingText.setText(String.valueOf(message.obj));
        } else if (message.what == 3) {
            if (activity.cacheClearPending) {
                String url = activity.webView.getCurrentUrl();
                // The cache mode is set before loadUrl so the reload of the same URL reads cached
                // content without the network; the handler never resets the mode.
                activity.webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                activity.webView.loadUrl(url);
            }
        } else if (message.what == 4) {
            ProgressDialog dialog = (ProgressDialog) message.obj;
            // A null dialog is allowed; the toast still shows.
            if (dialog != null)
                dialog.dismiss();
            Toast.makeText(activity, activity.getString(R.string.more_cache_toast), Toast.LENGTH_SHORT).show();
        } else if (message.what == 5) {
            AppEngine.getInstance().isUpdateAvailable();
        }
    }
}
