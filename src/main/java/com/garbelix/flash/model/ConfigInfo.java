/*
 * Serializable Flash configuration holding the category list and an md5 string that starts empty
 * rather than null.
 */
package com.garbelix.flash.model;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * @说明: Flash参数配置信息
 * 
 */
public final class ConfigInfo implements Serializable {
    public List classifyList;
    public String md5 = "";
    
    @Override
    public final String toString() {
        return "ConfigInfo [classifyInfo=" + classifyList + ", md5=" + md5 + "]";
    }
}
