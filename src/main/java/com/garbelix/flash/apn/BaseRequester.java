/*
 * Abstract base for HTTP requesters. Subclasses supply execute and close, while this class holds
 * shared settings (timeout, retry count, proxy and debug flags) and stamps each instance with a
 * unique id. prepare calls ApnManager.detectApn, and logProxy reads ApnManager's static proxy
 * fields.
 */
package com.garbelix.flash.apn;

import com.garbelix.flash.cache.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseRequester {
    protected int retryCount;
    protected int timeout = 15000;
    protected String tag = "Requester";
    protected boolean proxyEnabled = true;
    public boolean debugEnabled = false;
    /** Set when the last response carried Set-Cookie. */
    public boolean cookieChanged = false;
    /**
     * Shared by all instances; incrementAndGet keeps ids unique even when requesters are built on
     * several threads, and the first one gets 1.
     */
    private static final AtomicInteger nextId = new AtomicInteger();
    private final int id = nextId.incrementAndGet();

    public final int getId() {
        return this.id;
    }

    /** Detects the network type and the proxy to use. */
    public final void prepare() {
        ApnManager.detectApn();
    }

    public final void disableProxy() {
        this.proxyEnabled = false;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public abstract HttpResponse2 execute(HttpRequest request);

    public abstract void close();

    public final void disconnect() {
        close();
    }

    /** Logs the proxy in use and splits the URL into host and path for the log. */
    public final void logProxy(String url) {
        if (ApnManager.useProxy) {
            Logger.debug(this.tag, "USE PROXY");
            Logger.debug(this.tag, "PROXY : " + ApnManager.proxyHost);
            int hostStart = url.indexOf("://") + 3;
            int pathStart = url.indexOf(47, hostStart);
            String host;
            String path;
            if (pathStart < 0) {
                host = url.substring(hostStart);
                path = "";
            } else {
                host = url.substring(hostStart, pathStart);
                path = url.substring(pathStart);
            }

            Logger.debug(this.tag, "Host : " + host);
            Logger.debug(this.tag, "Path : " + path);
        }

    }

    /**
     * Does nothing here; RetryPolicy calls it with a longer value after a socket timeout, so only
     * an overriding subclass changes behaviour.
     */
    protected void adjustTimeout(int timeout) {
    }

    public int getTimeout() {
        return this.timeout;
    }
}
