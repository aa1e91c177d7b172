/*
 * Carries what is needed to fetch and start one Flash game: URLs, launch variables, display
 * settings, version strings and, when set, the swf bytes. It is Serializable, and its fields are
 * public and mutable, so callers fill them directly after the empty constructor. Two static
 * helpers each use a regular expression to pull a numeric game id out of a URL or a saved
 * filename. They return an empty string when no id is found. toString builds a log line from most
 * of the fields.
 */
package com.garbelix.flash.model;

import com.garbelix.flash.cache.Logger;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @说明: Flash文件下载链接，启动参数等信息汇总
 * 
 */
public final class FlashInfo implements Serializable {
    /**
     * time defaults to 0, and iconConfig and orientation to 1; the other fields start null or 0.
     */
    public long time = 0;
    /**
     * 游戏id
     */
    public String gameId = null;
    /**
     * FlashUrl链接地址
     */
    public String flashUrl;
    /**
     * Flash快速链接地址
     */
    public String fastLinkUrl;
    /**
     * GUID
     */
    public String guid;
    /**
     * QUA
     */
    public String qua;
    /**
     * Cookie信息
     */
    public String cookie;
    /**
     * 显示模式
     */
    public String displayMode;
    /**
     * 游戏名称
     */
    public String gameName;
    public String playUrl;
    public String flashPlayUrl = null;
    /**
     * 启动参数
     */
    public String flashVars;
    /**
     * 规格信息
     */
    public String specInfo;
    public int iconConfig = 1;
    public String imtt;
    public String imtt2;
    public String imttsapi;
    /**
     * 横竖屏模式
     */
    public int orientation = 1;
    /**
     * 缩放模式
     */
    public String zoom;
    /**
     * 最小版本
     */
    public String minver;
    /**
     * 主版本
     */
    public String mainver;
    /**
     * 最新列表
     */
    public String newlist;
    public String actionName;
    public String savePath;
    /**
     * swf下载地址
     */
    public String swfDownloadUrl;
    /**
     * 主游戏文件大小
     */
    public int mainSwfSize;
    public String swfFileName;
    /**
     * 游戏图标地址
     */
    public String swfPath;
    /**
     * 2: 安装进度, otherwise 下载进度
     */
    public int progressType;
    /**
     * Not transient, so serializing a FlashInfo writes the whole swf byte array when it is set.
     */
    public byte[] swfData;
    
    public FlashInfo() {
    
    }
    
    public static String parseGameIdFromUrl(String flashUrl) {
        String gameId = "";
        
        Logger.debug("FlashInfo", "flashUrl = " + flashUrl);
        // The pattern is compiled on every call, and find takes the first match anywhere in the
        // string.
        Pattern pattern = Pattern.compile("imtt://([0-9]+)/");
        Matcher matcher = pattern.matcher(flashUrl);
        if (matcher.find()) {
            gameId = matcher.group(1);
            Logger.debug("FlashInfo", "gameId = " + gameId);
        }
        
        return gameId;
    }
    
    /**
     * Same rule for filenames, where the separators appear as underscores, e.g.
     * "imtt___1234_main.swf" gives "1234"; no match gives "".
     */
    public static String parseGameIdFromFilename(String filename) {
        String gameId = "";
        
        Logger.debug("FlashInfo", "filename = " + filename);
        Pattern pattern = Pattern.compile("imtt___([0-9]+)_");
        Matcher matcher = pattern.matcher(filename);
        if (matcher.find()) {
            gameId = matcher.group(1);
            Logger.debug("FlashInfo", "gameId = " + gameId);
        }
        
        return gameId;
    }
    
    public final String getGameId() {
        return gameId;
    }
    
    @Override
    public final String toString() {
        // Lists most fields but leaves out playUrl, savePath, swfFileName and swfData, so logging
        // this never prints the swf bytes.
        StringBuilder builder = new StringBuilder();
        // Fields appear in this fixed order as name=value pairs, and null fields print as "null".
        builder.append("FlashInfo").append(" [");
        builder.append("GUID").append("=").append(guid);
        builder.append(", ");
        builder.append("QUA").append("=").append(qua);
        builder.append(", ");
        builder.append("cookie").append("=").append(cookie);
        builder.append(", ");
        builder.append("displayMode").append("=").append(displayMode);
        builder.append(", ");
        builder.append("fastLinkUrl").append("=").append(fastLinkUrl);
        builder.append(", ");
        builder.append("flashPlayUrl").append("=").append(flashPlayUrl);
        builder.append(", ");
        builder.append("flashUrl").append("=").append(flashUrl);
        builder.append(", ");
        builder.append("flashVars").append("=").append(flashVars);
        builder.append(", ");
        builder.append("gameId").append("=").append(gameId);
        builder.append(", ");
        builder.append("gameName").append("=").append(gameName);
        builder.append(", ");
        builder.append("imtt").append("=").append(imtt);
        builder.append(", ");
        builder.append("imtt2").append("=").append(imtt2);
        builder.append(", ");
        builder.append("imttsapi").append("=").append(imttsapi);
        builder.append(", ");
        builder.append("iconConfig").append("=").append(iconConfig);
        builder.append(", ");
        builder.append("mainver").append("=").append(mainver);
        builder.append(", ");
        builder.append("minver").append("=").append(minver);
        builder.append(", ");
        builder.append("newlist").append("=").append(newlist);
        builder.append(", ");
        builder.append("orientation").append("=").append(orientation);
        builder.append(", ");
        builder.append("specInfo").append("=").append(specInfo);
        builder.append(", ");
        builder.append("time").append("=").append(time);
        builder.append(", ");
        builder.append("zoom").append("=").append(zoom);
        builder.append("actionName").append("=").append(actionName);
        builder.append("swfDownloadUrl").append("=").append(swfDownloadUrl);
        builder.append("mainSwfSize").append("= ").append(mainSwfSize);
        builder.append("]");
        return builder.toString();
    }
}
