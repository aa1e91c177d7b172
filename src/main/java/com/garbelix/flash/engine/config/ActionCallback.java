package com.garbelix.flash.engine.config;

import com.garbelix.flash.model.UserInfo;

/**
 * onError takes a signed byte code; codes above 127 arrive negative.
 */
public interface ActionCallback {
    void onError(byte errorCode);

    void onUserInfo(UserInfo user);

    void onAvatarLoaded(UserInfo user);

    void onAvatarFailed();
}
