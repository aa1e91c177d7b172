package com.garbelix.flash.model;

/**
 * 
 * @说明: 文件信息描述
 * 
 */
public final class FileInfo {
    public long size;
    public long time;
    public byte type;
    public String md5;
    public String url;
    public String name;
    public String path;
}
