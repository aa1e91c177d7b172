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
	WupTask task = null;
	private PluginDownloadListener listener = null;//监听器
	private UserBase userBase = null;
	public PluginRspInfo info = null;
	

	public PluginUpdateInfo( PluginRspInfo infoInit){
		this.info = infoInit; 
	}
	
	public final boolean isUpdateAvailable() {
		checkFlag = false;
	
		if( !info.getmMD5().equals("") && info.isPluginChecked()) { 
			String localVersion = info.getSVersion();
			double local = Double.parseDouble(localVersion.substring(localVersion.indexOf('v') + 1));
			double server = Double.parseDouble(AppInfo.getAppVersion().substring(AppInfo.getAppVersion().indexOf('v') + 1));
			return local>server;
		}
		
		return false;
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
