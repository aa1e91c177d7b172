package com.garbelix.flash.engine.config;

/**
 * onByte passes a signed byte; use data & 0xFF to get 0–255.
 */
public interface ByteCallback {
    void onStart();
    void onByte(byte data);
}
