/*
 * Copies an InputStream into a byte array one byte at a time until read returns -1; the input
 * stream stays open for the caller to close.
 */
package com.garbelix.flash.apn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    public static byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int value;
        while ((value = input.read()) != -1) {
            output.write(value);
        }

        byte[] bytes = output.toByteArray();
        output.close();
        return bytes;
    }
}
