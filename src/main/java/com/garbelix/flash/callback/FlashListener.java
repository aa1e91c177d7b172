/*
 * Declares the callbacks that pass Flash info back, plus action-keyed results with one method for
 * each value type (int, Intent, Bundle or String), each given the Context and an action string.
 */
package com.garbelix.flash.callback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.model.FlashInfo;

/**
 * 
 * @说明:Flash回调接口
 * 
 */
public interface FlashListener {
    
    public void onFlashInfo(Context context, FlashInfo flashInfo);
    
    public void onIntResult(Context context, String action, int value);
    
    public void onIntentResult(Context context, String action, Intent intent);
    
    public void onBundleResult(Context context, String action, Bundle bundle);
    
    public void onStringResult(Context context, String action, String value);
    
    public void onFlashInfoReceived(FlashInfo flashInfo);
    
}
