package com.garbelix.flash.ui.gamezone;

/**
 * 浏览器启动时各阶段的反馈
 * 
 */
public interface BrowserListener {

	/**
	 * 打开浏览器
	 */
	public void onBrowserOpen();

	/**
	 * 当浏览器启动的时候
	 */
	public void onBrowserLoading();

	/**
	 * 当下载完浏览器，进行安装
	 */
	public void onBrowserInstall();
}
