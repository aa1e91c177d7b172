/*
 * An HTTP client built from the given parameters whose redirects go through
 * LocationRedirectHandler. That handler copies each Location it follows into the owning QbWebView.
 */
package com.garbelix.flash.engine.webview;

import org.apache.http.client.RedirectHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

final class RedirectAwareHttpClient extends DefaultHttpClient {
    final QbWebView webView;

    RedirectAwareHttpClient(QbWebView webView, HttpParams params) {
        super(params);
        this.webView = webView;
    }

    protected final RedirectHandler createRedirectHandler() {
        return new LocationRedirectHandler(this);
    }
}
