/*
 * Shows the splash layout and records the screen size and status bar height in PhoneInfo. It then
 * posts message 0 to SplashHandler after SPLASH_DELAY.
 */
package com.garbelix.flash.ui;

import android.view.WindowManager;

import com.garbelix.flash.R;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.ui.base.BaseActivity;

/**
 * 启动画面(桌面图标的入口)。短暂显示后由SplashHandler打开游戏空间主界面并关闭自己。
 */
public class SplashActivity extends BaseActivity {
	/**
	 * 启动画面停留时间(毫秒)
	 */
	private static final long SPLASH_DELAY = 1500L;

	private SplashHandler handler;

	/**
	 * Screen size and status bar height are taken here as in MainActivity, because a launch from
	 * the launcher icon does not pass through MainActivity.
	 */
	@Override
	public final void initViews() {
		setContentView(R.layout.splash);
		// "window" is the value of Context.WINDOW_SERVICE. The width and height are those of the
		// display in its current orientation.
		WindowManager wm = (WindowManager) getSystemService("window");
		PhoneInfo.setScreenSize(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
		PhoneInfo.loadStatusBarHeight(this);

		handler = new SplashHandler(this);
		// Message 0 arrives 1500 ms later, and SplashHandler acts on it then.
		handler.sendEmptyMessageDelayed(0, SPLASH_DELAY);
	}

	@Override
	public final byte getPageType() {
		return 4;
	}
}
