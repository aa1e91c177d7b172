package com.garbelix.flash.engine.config;

/**
 * onFailure carries no data; onTime carries a single long per call.
 */
public interface LongCallback {
    void onFailure();
    void onTime(long seconds);
}
