/*
 * Records each redirect target that RedirectAwareHttpClient follows. The default handler works out
 * the Location URI, and this subclass stores it in the owning QbWebView's uploadUri before
 * returning it unchanged. After a chain of redirects, uploadUri therefore holds the last one
 * followed.
 */
package com.garbelix.flash.engine.webview;

import com.garbelix.flash.cache.Logger;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

final class LocationRedirectHandler extends DefaultRedirectHandler {
    final RedirectAwareHttpClient client;

    LocationRedirectHandler(RedirectAwareHttpClient client) {
        this.client = client;
    }

    @Override
    public final URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
        this.client.webView.uploadUri = super.getLocationURI(response, context);
        Logger.debug("Casey", "getLocationURI=" + this.client.webView.uploadUri);
        return this.client.webView.uploadUri;
    }
}
