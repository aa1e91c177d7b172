package com.garbelix.flash.ui.gamezone;

/**
 * H5游戏使用的浏览器模块
 * 
 */
final class BrowserComponent {
	/** 活动名称 */
	public String activityName = "";
	/** 包名 */
	public String packageName = "";
	
}
