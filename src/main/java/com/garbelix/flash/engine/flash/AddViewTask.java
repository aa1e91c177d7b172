/*
 * Runnable, run on the UI thread, that resizes the view's container to the view's current iWidth
 * and iHeight, centered in its parent, through the player activity.
 */
package com.garbelix.flash.engine.flash;

import android.widget.RelativeLayout;

import com.garbelix.flash.ui.PlayerActivity;

/**
 * 
 * 按缩放后的宽高重新设置flash实例容器布局的任务
 *  
 */
final class AddViewTask implements Runnable {

	final FlashView view;

	AddViewTask(FlashView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.iWidth,
				view.iHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		((PlayerActivity) view.iActivity).updateViewLayout(view, params);
	}
}
