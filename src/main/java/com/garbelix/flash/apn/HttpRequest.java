/*
 * Mutable request description read by DefaultRequester.send. Headers keep their insertion order,
 * and no two names differ only in case. getHeaders hands out the live map, so changes made through
 * it reach the request.
 */
package com.garbelix.flash.apn;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for a BaseRequester: URL, headers and, for a POST, the body. Without post data
 * the request goes out as a GET.
 */
public final class HttpRequest {
    private String url;
    /** Kind of request as the callers tag it (101 submit, 104 download). */
    private byte requestType;
    /** 1 when the request carries post data. */
    private byte mode;
    private byte[] postData;
    private String userAgent;
    private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();

    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    /** A header of the same name (any case) is replaced, so a retried request keeps one Range. */
    public final void addHeader(String name, String value) {
        // Every insert passes through here, so at most one key can match and stopping at the first
        // removal is enough. The break also ends iteration right after the map changes. For
        // example, "Range" followed by "range" leaves one entry, keyed "range", at the end of the
        // order.
        for (String key : this.headers.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                this.headers.remove(key);
                break;
            }
        }
        this.headers.put(name, value);
    }

    public final void setHeader(String name, String value) {
        // Behaves the same as addHeader; neither method keeps a second value for a name.
        addHeader(name, value);
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    public final void setRequestType(byte requestType) {
        this.requestType = requestType;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final byte[] getPostData() {
        return this.postData;
    }

    public final void setPostData(byte[] postData) {
        this.postData = postData;
    }

    public final String getUserAgent() {
        return this.userAgent;
    }

    public final void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
