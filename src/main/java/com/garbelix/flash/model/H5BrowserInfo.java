/*
 * Serializable holder for one browser option. The constructor sets all four public fields, which
 * stay writable afterwards.
 */
package com.garbelix.flash.model;

import java.io.Serializable;

/**
 * 
 * @说明: H5游戏可用的浏览器信息（类型、最低版本、下载地址）
 * 
 */
public final class H5BrowserInfo implements Serializable {

    public int type;
    public int version;
    public String mttUrl;
    public String qbxUrl;

    public H5BrowserInfo(int type, int version, String mttUrl, String qbxUrl) {
        this.type = type;
        this.version = version;
        this.mttUrl = mttUrl;
        this.qbxUrl = qbxUrl;
    }
}
