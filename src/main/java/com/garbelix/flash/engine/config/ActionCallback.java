package com.garbelix.flash.engine.config;

import com.garbelix.flash.model.UserInfo;

/**
 * onByte takes a signed byte id; ids above 127 arrive negative.
 */
public interface ActionCallback {
    void onByte(byte actionID);

    void onAdd(UserInfo user);

    void onRemove(UserInfo user);

    void onClear();
}
