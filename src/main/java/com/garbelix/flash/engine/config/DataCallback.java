package com.garbelix.flash.engine.config;

/**
 * onByteAt pairs an index with a signed byte; 0xFF arrives as -1.
 */
public interface DataCallback {
    void onObject(int arg0, Object data, boolean isFinished);

    void onByteAt(int index, byte value);
}
