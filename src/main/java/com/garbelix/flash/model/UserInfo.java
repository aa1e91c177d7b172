/*
 * Holds a user's nickname, qq value, avatar URL and token, plus the avatar both as a Bitmap and as
 * raw bytes.
 */
package com.garbelix.flash.model;

import android.graphics.Bitmap;

/**
 * 
 * @说明: 用户信息 
 * 
 */
public final class UserInfo {
    public String nickname;
    public String qq;
    public String imgurl;
    public String token;
    public Bitmap imgBmp;
    public byte[] avatarData;
    
    @Override
    public final String toString() {
        // Lists imgBmp, imgurl, nickname and qq only, so token and avatarData never appear in this
        // string.
        StringBuilder builder = new StringBuilder();
        builder.append("UserInfo").append(" [");
        builder.append("imgBmp").append("=").append(imgBmp);
        builder.append(", ");
        builder.append("imgurl").append("=").append(imgurl);
        builder.append(", ");
        builder.append("nickname").append("=").append(nickname);
        builder.append(", ");
        builder.append("qq").append("=").append(qq);
        builder.append("]");
        return builder.toString();
    }
}
