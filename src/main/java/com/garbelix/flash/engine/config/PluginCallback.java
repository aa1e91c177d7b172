package com.garbelix.flash.engine.config;

import MTT.PluginRspInfo;

/**
 * Each reply arrives as a PluginRspInfo through onReply; onFailure and onUpToDate carry no data.
 */
public interface PluginCallback {
    void onFailure();
    
    void onReply(PluginRspInfo rspinfo);
    
    void onUpToDate();
}
