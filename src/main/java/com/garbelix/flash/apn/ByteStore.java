/*
 * Sink that takes byte arrays, reports whether it is ready and returns the stored data.
 */
package com.garbelix.flash.apn;

public interface ByteStore {
    void write(byte[] data);

    boolean isReady();

    byte[] getData();
}
