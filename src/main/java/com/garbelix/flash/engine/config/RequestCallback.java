/*
 * NetworkRequest passes the whole body to onSuccess, or calls onFailure when none was read.
 */
package com.garbelix.flash.engine.config;

public interface RequestCallback {
    void onSuccess(String responseText);
    
    void onFailure();
}
