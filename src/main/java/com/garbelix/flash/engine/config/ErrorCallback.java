package com.garbelix.flash.engine.config;

/**
 * onError receives only text; no exception object is passed.
 */
public interface ErrorCallback {
    void onStart();
    void onError(String error);
}
