/*
 * Keeps only the latest array given to write, while size sums the length of every write; isReady
 * holds while that sum is non-negative, including before any write.
 */
package com.garbelix.flash.apn;

final class ByteStoreImpl implements ByteStore {
    private int size;
    private byte[] data;

    public final boolean isReady() {
        return this.size >= 0;
    }

    public final void write(byte[] data) {
        this.data = data;
        this.size += data.length;
    }

    public final byte[] getData() {
        return this.data;
    }
}
