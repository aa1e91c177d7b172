/*
 * Tagged key/value record stamped with a long timestamp.
 */
package com.garbelix.flash.model;

/**
 * 
 * <记录信息>
 * 
 */
public final class RecordInfo {
    public String tag;
    public String key;
    public String value;
    public long timestamp;
}
