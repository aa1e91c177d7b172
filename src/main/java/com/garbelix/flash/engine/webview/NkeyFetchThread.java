/*
 * Fetches a key from a URL on a background thread and reports progress to the owning QbWebView's
 * resultHandler. It posts what=0 at the start, then sends a GET with identifying headers and the
 * sid cookie. The q-nkey response header is decoded into the static QbWebView.nkey. It then posts
 * what=1 with the URL on success, or what=-1 with the URL on an IOException.
 */
package com.garbelix.flash.engine.webview;

import android.os.Message;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.codec.KeyDecoder;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class NkeyFetchThread extends Thread {
    private final String url;
    final QbWebView webView;

    NkeyFetchThread(QbWebView webView, String url) {
        this.webView = webView;
        this.url = url;
    }

    @Override
    public final void run() {
        // Each message is obtained fresh, because a Message that has been sent belongs to the
        // handler's queue and must not be reused.
        Message msg = Message.obtain();
        msg.what = 0;
        if (this.webView.resultHandler != null) {
            this.webView.resultHandler.sendMessage(msg);
        }
        HttpClient client = new DefaultHttpClient();
        // The request is stored on the QbWebView as pendingGet, so code holding the view can reach
        // the request while it is in flight.
        this.webView.pendingGet = new HttpGet(this.url);
        this.webView.pendingGet.addHeader("User-Agent", AppInfo.getUserAgent());
        this.webView.pendingGet.setHeader("Q-UA", AppInfo.getReportParams());
        this.webView.pendingGet.setHeader("Cookie", QbWebView.getCookieValue("sid"));
        this.webView.pendingGet.setHeader("Q-GUID", ConfigStore.getString("QB_GUID", AppInfo.getGuid()));
        this.webView.pendingGet.setHeader("M-GUID", AppInfo.getGuid());
        try {
            HttpResponse response = client.execute(this.webView.pendingGet);
            Header key = response.getFirstHeader("q-nkey");
            // A response without the header sets nkey to null rather than keeping an earlier
            // value.
            QbWebView.nkey = key == null ? null : KeyDecoder.decode(key.getValue());
            msg = Message.obtain();
            msg.what = 1;
            msg.obj = this.url;
            if (this.webView.resultHandler != null) {
                this.webView.resultHandler.sendMessage(msg);
            }
        } catch (IOException e) {
            msg = Message.obtain();
            msg.what = -1;
            msg.obj = this.url;
            if (this.webView.resultHandler != null) {
                this.webView.resultHandler.sendMessage(msg);
            }
        }
    }
}
