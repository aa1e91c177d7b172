package com.garbelix.flash.engine.config;

/**
 * onError passes a signed byte; use errorCode & 0xFF to get 0–255.
 */
public interface ByteCallback {
    void onSuccess();
    void onError(byte errorCode);
}
