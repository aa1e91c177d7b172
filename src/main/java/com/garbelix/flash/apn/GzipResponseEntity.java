package com.garbelix.flash.apn;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/** Decompresses a gzip-encoded response body while it is read. */
final class GzipResponseEntity extends HttpEntityWrapper {
    public GzipResponseEntity(HttpEntity entity) {
        super(entity);
    }

    /**
     * Each call wraps a fresh stream from the wrapped entity. GZIPInputStream reads the gzip
     * header on construction, so an empty or non-gzip body throws IOException here.
     */
    public final InputStream getContent() throws IOException {
        InputStream content = this.wrappedEntity.getContent();
        return new GZIPInputStream(content);
    }

    // The length of the decompressed content is not known in advance.
    public final long getContentLength() {
        return -1L;
    }
}
