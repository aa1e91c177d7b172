/*
 * Declares five notifications: start, pause, resume, stop and a boolean toggle.
 */
package com.garbelix.flash.engine.config;

public interface StateCallback {
    void onStart();
    void onToggle(boolean state);
    void onPause();
    void onResume();
    void onStop();
}
