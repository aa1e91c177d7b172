package com.garbelix.flash.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @说明:游戏列表
 * 
 */
public final class TypeList implements Serializable {
    
    public int count;
    public int version;
    public String typeName;
    public String url;
    /**
     * Raw List; its elements must be Serializable for TypeList to serialize.
     */
    public List items;
}
