package com.garbelix.flash.engine.config;

/**
 * onUrl receives the url the server gave; onFailure is called when none came.
 */
public interface ErrorCallback {
    void onFailure();
    void onUrl(String url);
}
