package com.garbelix.flash.apn;

public final class LabelPair {
    private String left, right, tag;
    
    public LabelPair() {
    }
    
    public LabelPair(String left, String right) {
        this.left = left;
        this.right = right;
        this.tag = null;
    }
    
    public final String getType() {
        return left;
    }
    
    public final void setLeft(String left) {
        this.left = left;
    }
    
    public final String getSubtype() {
        return right;
    }
    
    public final void setRight(String right) {
        this.right = right;
    }
    
    public final void setTag(String tag) {
        this.tag = tag;
    }
    
    @Override
    public final String toString() {
        // Returns null, not "null", when left is unset; otherwise "left/right", e.g. "a/b".
        String str = null;
        if (null != left) {
            str = left.concat("/").concat(right);
        }
        return str;
    }
}
