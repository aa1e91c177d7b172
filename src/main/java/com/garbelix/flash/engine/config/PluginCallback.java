package com.garbelix.flash.engine.config;

import MTT.PluginRspInfo;

/**
 * Each reply arrives as a PluginRspInfo through onReply; onStart and onFinish carry no data.
 */
public interface PluginCallback {
    void onStart();
    
    void onReply(PluginRspInfo rspinfo);
    
    void onFinish();
}
