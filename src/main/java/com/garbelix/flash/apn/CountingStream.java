/*
 * Wraps an InputStream and adds each read's return value to a private running count; every read
 * fills the caller's buffer starting at index 0.
 */
package com.garbelix.flash.apn;

import java.io.IOException;
import java.io.InputStream;

public final class CountingStream {
    private InputStream stream;
    private boolean counting;
    private int count;

    public CountingStream(InputStream stream) {
        this.stream = stream;
        this.counting = true;
        this.count = 0;
    }

    public final InputStream getInputStream() {
        return this.stream;
    }

    public final int read(byte[] buffer, int length) throws IOException {
        int read = -1;
        // With a null stream, read returns -1, the end-of-input value, and close does nothing.
        if (this.stream != null) {
            read = this.stream.read(buffer, 0, length);
            if (this.counting) {
                this.count += read;
            }
        }

        return read;
    }

    public final void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }

    }
}
