/*
 * Owns a floating download window added through the system WindowManager, plus a background thread
 * that watches which app is in front. show builds the window parameters and adds the view.
 * startMonitoring launches FloatWinMonitorThread, which polls and calls sendMessage.
 * stopMonitoring ends the thread by clearing the volatile monitoring flag. sendMessage forwards
 * codes to the float view's handler, so the view handles them on that handler's thread.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.garbelix.flash.engine.Component;
import com.garbelix.flash.engine.download.task.DownloadTask;

/**
 * Floating download window. show() must run before updateDownload(), which uses the view
 * unguarded. sendMessage is ignored until then.
 */
public final class FloatWinManager implements Component {
	/**
	 * Read by FloatWinMonitorThread to reach the activity manager.
	 */
	Context context = null;	
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams layoutParams = null;	
	private DownloadFloatWin floatView = null;	
	/**
	 * Set only by show; nothing in this class resets it.
	 */
	private boolean shown = false;
	/**
	 * Written by the monitor thread on each poll without a type-99 stack entry. It is true when
	 * the top task belongs to one of the two listed packages.
	 */
	boolean inForeground = false;
	/**
	 * Volatile so the monitor thread's loop sees the write from stopMonitoring.
	 */
	volatile boolean monitoring = true;
	
	public FloatWinManager(Context context) {
		this.context = context;
		this.shown = false;
	}
	
	
	/*  初始化参数，并创建floatWin  */
	public final void show() {
		windowManager = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();			
		// TYPE_PHONE places the window above other apps' windows, which needs the system overlay
		// permission.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// Not focusable, so key input goes to the windows below.
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; 
		// With top-left gravity, x and y are offsets from the screen's top-left corner.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;			
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.RGBA_8888;
		floatView = new DownloadFloatWin(this.context);
		layoutParams.x = DownloadFloatWin.defaultX;
		layoutParams.y = DownloadFloatWin.defaultY;
		// The view is added before shown is set. If addView throws, isShown stays false.
		windowManager.addView(floatView.createView(), layoutParams);
		shown = true;//说明浮动窗已经显示
	}
	
	
	/* 启动监听线程 */
	public final void startMonitoring() {
		// Set to true before starting, so a thread started after stopMonitoring does not exit on
		// its first check.
		this.monitoring = true;
		FloatWinMonitorThread monitor = new FloatWinMonitorThread(this);
		monitor.start();		
	}
	
	
	/* 终止监听线程 */
	public final void stopMonitoring() {
		// The thread sees this within one 500 ms poll, then sends message 10 once more before
		// ending.
		this.monitoring = false;
	}
	
	public final WindowManager.LayoutParams getLayoutParams() {
		return this.layoutParams;
	}
	
	public final boolean isShown() {
		return this.shown;
	}
	

	public final void sendMessage(int what) {
		if (this.floatView != null) {
			Message msg = floatView.getHandler().obtainMessage(what);
			this.floatView.getHandler().sendMessage(msg);
		}
	}


	/**
	 * GONE until show creates the view, then the view's guide visibility.
	 */
	public final int getVisibility() {		
		return this.floatView == null ? View.GONE: this.floatView.getGuideVisibility();
	}
	
	public final void updateDownload(DownloadTask task) {
		this.floatView.setCurrentTask(task);
	}
}
