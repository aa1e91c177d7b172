/*
 * Mutable holder for one game: icon, name, size, rating, score, hot value, links for comments,
 * forum and pictures, and the FlashInfo used to launch it. gameName, size, score, hot and bbsUrl
 * start as empty strings, and the other fields start null, 0 or false.
 */
package com.garbelix.flash.model;

import android.graphics.Bitmap;

/**
 * 
 * @说明:游戏具体信息
 * 
 */
public final class GameInfo {
    public boolean iconVisible = false;
    public Bitmap icon;
    /**
     * An int here, while FlashInfo keeps its game id as a String, so values must be converted
     * between the two.
     */
    public int gameId;
    public String iconSrc;
    public String gameName = "";
    public String size = "";
    public String gameType;
    public int gameRate;
    public String detail;
    public FlashInfo flashInfo;
    public String playUrl;
    public String totalComments;
    public String commentUrl;
    public String singleUrl;
    public String subject;
    public String starUrl;
    public String score = "";
    public String hot = "";
    public String picUrlOne;
    public String isNetGame;
    public String progressText;
    public String picUrlFour;
    public String picUrlFive;
    public String bbsUrl = "";
    public int action;
    public int isH5Game;
    
    @Override
    public final String toString() {
        // Leaves out icon, flashInfo, action and isH5Game.
        return "GameInfo [bbsUrl=" + bbsUrl + ", commentUrl=" + commentUrl + ", detail=" + detail + ", gameId="
                +    gameId + ", " + "gameName=" + gameName + ", gameRate=" + gameRate + ", " + "gameType=" + gameType
                +    ", hot=" + hot + ", iconSrc=" + iconSrc + iconVisible + ", picUrlFive=" + picUrlFive + ", "
                +    "picUrlFour=" + picUrlFour + ", picUrlOne=" + picUrlOne + ", playUrl=" + playUrl + ", score="
                +    score + ", singleUrl=" + singleUrl + ", size=" + size + ", starUrl=" + starUrl + ", subject="
                +    subject + ", totalComments=" + totalComments + "]";
    }
}
