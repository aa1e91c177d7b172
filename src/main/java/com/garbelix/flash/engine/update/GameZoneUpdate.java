/*
 * Starts a GameZone update check. checkForUpdate creates a GameZoneUpdateHandler, then either
 * posts message 6 when a check is already running or asks NetworkManager (engine component 11) to
 * check, with a GameZoneCheckCallback that reports back through that handler. The handler, the
 * callbacks and the dismiss listener all read and write this object's fields.
 */
package com.garbelix.flash.engine.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.engine.config.PluginCallback;
import com.garbelix.flash.ui.base.CustomAlertDialog;

/**
 * GameZone客户端更新检查类
 */
public final class GameZoneUpdate {
    Context context;
    Handler handler = null;
    String source="";
    /**
     * Static, so only one check runs per process across instances; it is set here and cleared only
     * by GameZoneUpdateHandler on a reply, timeout (5) or up-to-date (7) message.
     */
    public static boolean checking = false;
    CustomAlertDialog dialog;
    public GameZoneUpdate(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public final void startUpdate() {
        checkForUpdate();
    }

    public final void checkForUpdate() {
        Logger.debug("GameZoneUpdate", "[updatePlugin]  <<start>>");
        // A new handler on each call, bound to the calling thread's Looper; the callback posts to
        // this field, so it is assigned before checkUpdate.
        handler = new GameZoneUpdateHandler(this);
        if (checking) {
        	Message msg = Message.obtain();
        	msg.what = 6;//正在检查
        	handler.sendMessage(msg);
        } else {
        	checking = true;
        	
        	ProgressDialog dialog = null;
        	// Only the MorePage source shows progress; for other sources the callback gets null
        	// and skips the cancel.
        	if(source.equals("MorePage")){
        	    dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.more_check_update));
                dialog.show();
        	}
        	
	        final NetworkManager configMgr = (NetworkManager) AppEngine.getInstance().getComponent((byte) 11);
	        final PluginCallback cb = new GameZoneCheckCallback(this, dialog);
	        configMgr.checkUpdate(cb);
        }
    }
}
