/*
 * Declares one callback that receives a single string per call.
 */
package com.garbelix.flash.engine.config;

public interface StringCallback {
    void onString(String data);
}
