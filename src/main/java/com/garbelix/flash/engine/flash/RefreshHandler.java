/*
 * Handler that, for every message whatever its content, wakes the view's track through notifyEx.
 */
package com.garbelix.flash.engine.flash;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler{
	final FlashView view;
	
	RefreshHandler(FlashView view){
		this.view = view;
	}
	
	@Override
	public final void handleMessage(Message message){
		view.iTrack.notifyEx();
	}
}
