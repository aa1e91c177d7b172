package com.garbelix.flash.engine.config;

/**
 * onStart carries no data; onTime carries a single long per call.
 */
public interface LongCallback {
    void onStart();
    void onTime(long millis);
}
