/*
 * Sends an HttpRequest through a fresh DefaultHttpClient on each attempt and retries failed
 * attempts. The Apache response is turned into an HttpResponse2 with parsed headers and a body
 * stream. Each send closes the previous client before building the next, so only one client is
 * live at a time. The body stream of a returned response depends on a connection manager that the
 * next send or close shuts down, so read it before either. The timeout, proxy flag, retry count
 * and cookie flag are fields shared with BaseRequester.
 */
package com.garbelix.flash.apn;

import java.security.KeyStore;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.garbelix.flash.cache.Logger;

/**
 * Requester on Apache HttpClient. The APN is detected when it is built (prepare); the proxy
 * ApnManager found is used unless disableProxy() was called. Failed attempts are retried as
 * RetryPolicy decides; when it gives up, execute returns null.
 */
public final class DefaultRequester extends BaseRequester {
    /**
     * The client of the latest attempt; it is null before the first send and after close.
     */
    private DefaultHttpClient client;

    public DefaultRequester() {
        this.tag = "DefaultRequester";
        prepare();
    }

    @Override
    protected void adjustTimeout(int timeout) {
        // The value is only stored here. It takes effect at the next send, which builds a new
        // client with it.
        this.timeout = timeout;
    }

    @Override
    public HttpResponse2 execute(HttpRequest request) {
        // The loop ends only by returning: a response, or null once the policy refuses. retryCount
        // is left at the number of the last failed attempt, so fail, fail, success leaves it at 2.
        RetryPolicy policy = new RetryPolicy(this);
        for (int attempt = 1; ; attempt++) {
            try {
                // Any Exception while building the client, connecting or reading headers counts as
                // a failed attempt. A non-2xx status is not an exception and is returned as a
                // response.
                return send(request);
            } catch (Exception e) {
                Logger.error(this.tag, "attempt " + attempt + " failed: " + e);
                this.retryCount = attempt;
                if (!policy.shouldRetry(e, attempt)) {
                    return null;
                }
            }
        }
    }

    private HttpResponse2 send(HttpRequest request) throws Exception {
        // The previous attempt's client is shut down first, so a retry never reuses its
        // connections.
        close();
        HttpParams params = new BasicHttpParams();
        // The connect timeout and the socket read timeout both use the same value, in
        // milliseconds.
        HttpConnectionParams.setConnectionTimeout(params, this.timeout);
        HttpConnectionParams.setSoTimeout(params, this.timeout);
        // A proxy needs both this requester's own flag and ApnManager's global useProxy.
        if (this.proxyEnabled && ApnManager.useProxy) {
            logProxy(request.getUrl());
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(ApnManager.proxyHost, ApnManager.proxyPort));
        }
        this.client = new DefaultHttpClient(params);
        // load(null, null) leaves the store empty. The https scheme on port 443 is then served by
        // PlatformTrustSocketFactory, whose own context checks certificates.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        this.client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new PlatformTrustSocketFactory(store), 443));

        HttpRequestBase method;
        // Any non-null post data, even an empty array, makes the request a POST.
        if (request.getPostData() != null) {
            HttpPost post = new HttpPost(request.getUrl());
            post.setEntity(new ByteArrayEntity(request.getPostData()));
            method = post;
        } else {
            method = new HttpGet(request.getUrl());
        }
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            method.setHeader(header.getKey(), header.getValue());
        }
        // This is set after the header map, so it overrides a User-Agent entry from that map.
        if (request.getUserAgent() != null) {
            method.setHeader("User-Agent", request.getUserAgent());
        }
        // The result records the requested URL, not a redirect target.
        return fill(request.getUrl(), this.client.execute(method));
    }

    private HttpResponse2 fill(String url, HttpResponse response) throws Exception {
        HttpResponse2 result = new HttpResponse2();
        int status = response.getStatusLine().getStatusCode();
        result.setStatusCode(status);
        result.setMessage(response.getStatusLine().getReasonPhrase());
        // Only 2xx counts as success: 206 does, while 304 and 404 do not.
        result.setSuccess(status >= 200 && status < 300);
        result.setUrl(url);
        String type = header(response, "Content-Type");
        result.setContentType(type);
        if (type != null) {
            // For example, "text/html; charset=UTF-8" gives MediaType("text","html") and charset
            // "UTF-8", and "text" alone gives subtype "". The charset keeps its case and any
            // quotes, and a later charset parameter overwrites an earlier one.
            String[] parts = type.split(";");
            String mime = parts[0].trim();
            int slash = mime.indexOf('/');
            result.setMediaType(slash < 0 ? new MediaType(mime, "") : new MediaType(mime.substring(0, slash), mime.substring(slash + 1)));
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i].trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    result.setCharset(part.substring(8));
                }
            }
        }
        String encoding = header(response, "Content-Encoding");
        result.setEncoding(encoding);
        result.setServer(header(response, "Server"));
        result.setEtag(header(response, "ETag"));
        result.setDate(header(response, "Date"));
        result.setLocation(header(response, "Location"));
        result.setCookie(header(response, "Set-Cookie"));
        // This is reset on every response, so it reflects only whether the latest response carried
        // Set-Cookie.
        this.cookieChanged = result.getCookie() != null;
        result.setLastModified(header(response, "Last-Modified"));
        result.setExpires(header(response, "Expires"));
        result.setCacheControl(header(response, "Cache-Control"));
        result.setConnection(header(response, "Connection"));
        result.setContentRange(header(response, "Content-Range"));
        result.setContentDisposition(header(response, "Content-Disposition"));
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Only a gzip encoding, in any letter case, is unwrapped; the length and stream then
            // come from the wrapper. A response without an entity leaves both unset.
            if ("gzip".equalsIgnoreCase(encoding)) {
                entity = new GzipResponseEntity(entity);
            }
            result.setLength(entity.getContentLength());
            result.setStream(new CountingStream(entity.getContent()));
        }
        return result;
    }

    /**
     * Returns the value of the first header with that name, or null. With several Set-Cookie
     * headers, only the first is kept.
     */
    private static String header(HttpResponse response, String name) {
        Header header = response.getFirstHeader(name);
        return header == null ? null : header.getValue();
    }

    @Override
    public void close() {
        // A second call finds the client null and does nothing.
        if (this.client != null) {
            this.client.getConnectionManager().shutdown();
            this.client = null;
        }
    }
}
