/*
 * Holds a media type split into type and subtype, as DefaultRequester builds it from Content-Type.
 * The no-argument constructor leaves all three fields null.
 */
package com.garbelix.flash.apn;

public final class MediaType {
    /**
     * tag has only a setter, and the two-argument constructor resets it to null.
     */
    private String type, subtype, tag;
    
    public MediaType() {
    }
    
    public MediaType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
        this.tag = null;
    }
    
    public final String getType() {
        return type;
    }
    
    public final void setType(String type) {
        this.type = type;
    }
    
    public final String getSubtype() {
        return subtype;
    }
    
    public final void setSubtype(String subtype) {
        this.subtype = subtype;
    }
    
    public final void setTag(String tag) {
        this.tag = tag;
    }
    
    @Override
    public final String toString() {
        // Returns null, not "null", when type is unset; otherwise "type/subtype", e.g. "a/b".
        String str = null;
        if (null != type) {
            str = type.concat("/").concat(subtype);
        }
        return str;
    }
}
