/*
 * Plain holder for one notification message: ids, issue time, type codes and display text, with
 * toString listing all six fields for logs.
 */
package com.garbelix.flash.model;

/**
 * 
 * @说明:通知消息信息
 * 
 */
public final class NotificationInfo {
    
    public int msgId; // 消息id号
    public long issueTime; // 消息发布时间
    public int msgType; // 消息类型
    public int gameType; // 游戏类型
    public int gameId; // 游戏id
    public String msgText; // 消息显示的文本内容
    
    @Override
    public final String toString() {
        return "NotificationInfo [msgId = " + msgId + "issueTime=" + issueTime + ", msgType=" + msgType + ", "
                + "msgText=" + msgText + ", gameId=" + gameId + ", gameType=" + gameType + "]";
    }
    
}
