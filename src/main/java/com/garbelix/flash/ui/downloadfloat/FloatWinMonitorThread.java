/*
 * Polls every 500 ms while the manager's monitoring flag is true and tells the floating window to
 * take one of two states. Message 10 goes when the activity stack holds a type-99 entry or the top
 * package is neither listed name. Message 19 goes otherwise. After the loop, 10 is sent once more.
 */
package com.garbelix.flash.ui.downloadfloat;

import java.util.List;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemClock;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.ActivityStack;

final class FloatWinMonitorThread extends Thread {
	final FloatWinManager manager;
	
	FloatWinMonitorThread(FloatWinManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		
		AppEngine engine = AppEngine.getInstance();
		engine.getComponent((byte) 6);
		// Messages go to the manager registered as engine component 9. The flag and context come
		// from the manager given to the constructor.
		final FloatWinManager floatWinManager = (FloatWinManager) engine.getComponent((byte) 9);
		ActivityManager activityManager = null;
		ComponentName componentName = null;		
        while (this.manager.monitoring) {        	
    		activityManager = (ActivityManager) this.manager.context.getSystemService(Context.ACTIVITY_SERVICE);
    		// Tasks come most recent first, so only entry 0, the current top task, is read.
    		List<ActivityManager.RunningTaskInfo> rti = activityManager.getRunningTasks(2);
    		componentName = rti.get(0).topActivity;
    		ActivityStack stack = (ActivityStack) AppEngine.getInstance().getComponent((byte) 10);
    		// A type-99 entry wins over the package check and leaves inForeground unchanged.
    		if (stack.containsType((byte) 99)) {
    			floatWinManager.sendMessage(10);
    		} else {
    			if ("com.garbelix.flash".equals(componentName.getPackageName()) || 
    				"com.tencent.mtt".equals(componentName.getPackageName())) {
    				this.manager.inForeground = true;
    				floatWinManager.sendMessage(19);
    			} else {
    				this.manager.inForeground = false;
    				floatWinManager.sendMessage(10);  				
    			}
    		}

            // Sets the polling interval and how long stopMonitoring can take to be noticed.
            SystemClock.sleep(500);
        }
        floatWinManager.sendMessage(10);
        Logger.debug("FloatWinManager", "listener is close");
	}
}
