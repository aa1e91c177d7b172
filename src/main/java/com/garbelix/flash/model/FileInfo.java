/*
 * Mutable record of a file download: sizes, byte state, local path and URLs.
 */
package com.garbelix.flash.model;

/**
 * 
 * @说明: 文件信息描述
 * 
 */
public final class FileInfo {
    public long size;
    public long downloadedSize;
    public byte state;
    public String filePath;
    public String url;
    public String gameId;
    public String taskUrl;
}
