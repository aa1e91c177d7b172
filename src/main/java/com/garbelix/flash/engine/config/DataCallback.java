package com.garbelix.flash.engine.config;

/**
 * onError pairs the game id with a signed error code; 0xFF arrives as -1.
 */
public interface DataCallback {
    void onObject(int gameId, Object data, boolean isFlashInfo);

    void onError(int gameId, byte errorCode);
}
