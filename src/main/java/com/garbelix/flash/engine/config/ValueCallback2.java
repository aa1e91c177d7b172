package com.garbelix.flash.engine.config;

import java.util.List;

/**
 * onList takes List<?>, so implementers must check element types themselves.
 */
public interface ValueCallback2 {
    void onInt(int value);

    void onByte(byte value);

    void onList(List<?> listObject);
}
