/*
 * Serializable game list entry: game id, desktop icon flag, play URL, name and an untyped item
 * list.
 */
package com.garbelix.flash.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @说明:游戏列表
 * 
 */
public final class TypeList implements Serializable {
    
    public int gameId;
    public int deskIconFlag;
    public String playUrl;
    public String gameName;
    public List items;
}
