/*
 * Wraps a PluginRspInfo reply for the update handlers, exposing its version, description, size,
 * name, URL and MD5. isUpdateAvailable decides whether the reply is newer than the installed app,
 * using versionNumber to turn version strings into comparable doubles.
 */
package com.garbelix.flash.engine.update;

import MTT.PluginRspInfo;
import MTT.UserBase;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.engine.download.task.WupTask;

/**
 * 升级包更新信息
 */
public final class PluginUpdateInfo{
	private static boolean checkFlag = false;
	private int type = 3;
	/**
	 * Read by PluginDownloadListener, whose state byte decides whether the reply is filled.
	 */
	WupTask task = null;
	private PluginDownloadListener listener = null;//监听器
	private UserBase userBase = null;
	public PluginRspInfo info = null;
	

	public PluginUpdateInfo( PluginRspInfo infoInit){
		this.info = infoInit; 
	}
	
	public final boolean isUpdateAvailable() {
		checkFlag = false;
	
		// Needs a non-empty MD5, which PluginDownloadListener stores only when the name yields 32
		// characters, and the checked flag. The reply's sVersion must then be numerically above
		// the installed app version: v1.2 (1.2) against v1.1.12 (1.112) counts as an update.
		if( !info.getmMD5().equals("") && info.isPluginChecked()) { 
			double local = versionNumber(info.getSVersion());
			double server = versionNumber(AppInfo.getAppVersion());
			return local>server;
		}
		
		return false;
	}
	
	/**
	 * The number of a version such as v1.05, whose digits after the dot are its minor and patch
	 * parts (AppInfo.getFormattedVersion gives 1.0.5). A three-part version is that formatted
	 * form, so v1.0.6 reads as 1.06.
	 */
	public static double versionNumber(String version) {
		String number = version.substring(version.indexOf('v') + 1);
		int minor = number.indexOf('.') + 1;
		return Double.parseDouble(number.substring(0, minor) + number.substring(minor).replace(".", ""));
	}

	public final String getVersion() {
		return info.getSVersion();
	}
	
	public final String getDescription() {
		return info.getSDescription();
	}
	
	public final long getFileSize() {
		return info.getIFileSize();
	}
	
	public final String getPluginName(){
		return info.getSPluginName();
	}

	public final String getDownloadUrl(){
		return info.getSDownLoadUrl();
	
	}
	public final String getMd5(){
		return info.getmMD5();
	}
}
