/*
 * Mutable holder for one HTTP response, filled field by field through setters: status, media type,
 * length, body stream and header strings such as cookie, ETag and cache control. Some values have
 * getters and others are only stored; getContentType returns the parsed MediaType, not the string
 * given to setContentType.
 */
package com.garbelix.flash.apn;

public final class HttpResponse2 {
    /**
     * Holds -1 until setStatusCode is called; setStatusCode also accepts null, which getStatusCode
     * then returns.
     */
    private Integer statusCode = new Integer(-1);
    private MediaType mediaType;
    private String message;
    /**
     * Starts false and changes only through setSuccess.
     */
    private boolean success = false;
    private CountingStream stream;
    /**
     * Reads as 0 until setLength is called.
     */
    private long length;
    private String charset;
    private String encoding;
    private String server;
    private String etag;
    private String url;
    /**
     * Raw Content-Type header text, kept apart from the mediaType field that getContentType
     * returns.
     */
    private String contentType;
    private String date;
    private String location;
    private String cookie;
    private String lastModified;
    private String expires;
    private String cacheControl;
    private String connection;
    /**
     * Raw Content-Range header text, handed back unparsed by getContentRange.
     */
    private String contentRange;
    /**
     * Raw Content-Disposition header text, returned exactly as stored.
     */
    private String contentDisposition;

    /**
     * getBody and getContentStream return the same CountingStream, which is null until setStream
     * is called.
     */
    public final CountingStream getBody() {
        return this.stream;
    }

    public final CountingStream getContentStream() {
        return this.stream;
    }

    /**
     * Stores the reference as given. getBody returns that same object.
     */
    public final void setStream(CountingStream stream) {
        this.stream = stream;
    }

    public final void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public final Integer getStatusCode() {
        return this.statusCode;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setSuccess(boolean success) {
        this.success = success;
    }

    public final MediaType getContentType() {
        return this.mediaType;
    }

    public final void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public final long getContentLength() {
        return this.length;
    }

    public final void setLength(long length) {
        this.length = length;
    }

    public final void setCharset(String charset) {
        this.charset = charset;
    }

    public final void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public final void setServer(String server) {
        this.server = server;
    }

    public final void setEtag(String etag) {
        this.etag = etag;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final void setDate(String date) {
        this.date = date;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final String getCookie() {
        return this.cookie;
    }

    public final void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public final String getLastModified() {
        return this.lastModified;
    }

    public final void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public final void setExpires(String expires) {
        this.expires = expires;
    }

    public final void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public final void setConnection(String connection) {
        this.connection = connection;
    }

    public final String getContentRange() {
        return this.contentRange;
    }

    public final void setContentRange(String contentRange) {
        this.contentRange = contentRange;
    }

    public final String getContentDisposition() {
        return this.contentDisposition;
    }

    public final void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }
}
