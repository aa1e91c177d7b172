/*
 * Holds one Flash category: its picture URL, sub id and title.
 */
package com.garbelix.flash.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 
 * @说明: Flash类别信息
 * 
 */
public final class ClassifyInfo implements Serializable {
    public String picUrl;
    public String subId;
    public String title;
    /**
     * transient, so Java serialization skips the bitmap and a deserialized copy has picBmp null.
     */
    public transient Bitmap picBmp;
    
    @Override
    public final String toString() {
        return "ClassifyInfo [picBmp=" + picBmp + ", picUrl=" + picUrl + ", subId=" + subId + ", title=" + title + "]";
    }
}
