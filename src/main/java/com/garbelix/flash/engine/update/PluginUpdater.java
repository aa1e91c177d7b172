/*
 * Downloads, verifies and installs the update package. The constructor records the reply in static
 * state. checkPluginStatus and checkDownloadedFile inspect the final file and its .tmp.
 * startDownload fetches into the .tmp and reports to the given handler. verifyDownloadedMd5
 * promotes a verified .tmp, and installPlugin opens the system package installer. All static
 * methods share currentInfo and pluginPath, so their results depend on the order of calls.
 */
package com.garbelix.flash.engine.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.R;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.FileMd5;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.DownloadThread;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.io.File;

/**
 * 下载更新文件
 */
public final class PluginUpdater {
	/**
	 * Set by every constructor call; checkPluginStatus, checkDownloadedFile, verifyDownloadedMd5
	 * and startDownload all dereference it.
	 */
	private static PluginUpdateInfo currentInfo = null;
	private static String pluginPath = "";//插件路径
	private static long fileSize = 0;
	/**
	 * Fetched once when the class initializes, so AppEngine must already exist then.
	 */
	private static StatisticsReporter statLogger = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
	private Handler handler = null;
	private DownloadThread downloader ;
	private int successWhat = -1;
	private int failWhat = -1;
	
	public PluginUpdater(PluginUpdateInfo info, final Handler parentHandler) {
	    PluginUpdater.currentInfo = info;
		this.handler = parentHandler;
		// 3 matches APP_UPDATE_FINISH, which both handlers treat as a finished download to verify
		// and install.
		this.successWhat = 3;
		this.failWhat = 2;
		if (currentInfo != null) {
			fileSize = currentInfo.getFileSize();
		}
	}
	
	public static int checkPluginStatus() {
		// Sets the shared pluginPath that the later .tmp checks and installPlugin use.
		pluginPath = CodecUtils.buildHashedFileName("/sdcard/GameZone/plugins/", currentInfo.getPluginName());
		// Sizes compare in whole KB: a 2,100,000-byte file is 2050 KB by integer division and
		// counts as complete when getFileSize() is 2050; a file of any other size is deleted.
		File destFile = new File(pluginPath);
		int state = 0;
		if (!destFile.exists()) {// 文件不存在
			state = 0xff001201;
		} else if (destFile.length()/1024 != currentInfo.getFileSize()) {// 文件存在但size不等于预期
			destFile.delete();
			state = 0xff001202;
		} else {// 文件已下载完整
			state = 0xff001203;
		}
		return state;
	}

	
	
	public static boolean checkDownloadedFile() {
		boolean isFileComplete = false;
		// Uses pluginPath from the last checkPluginStatus or startDownload call.
		File destFile = new File(pluginPath + ".tmp");
		Logger.debug("PluginCheckUpdate", "sPluginName = " + pluginPath);
		if (destFile.exists()){
			String destMd5 = currentInfo.getMd5();
			String currentMd5 = FileMd5.md5(destFile);
			// A match moves the .tmp to the final path. A full-size file with a wrong MD5 is
			// deleted, while a shorter one is kept so the download can resume.
			if (destMd5 != null && destMd5.length() == 32 && destMd5.equals(currentMd5)) {
				// 文件已存在
				destFile.renameTo(new File(pluginPath));
				isFileComplete = true;
			} else if((destFile.length()/1024)==currentInfo.getFileSize()){//文件大小已满但校验失败
				destFile.delete();//删除该文件
			}
		}
		return isFileComplete;
	}

	
	public static boolean verifyDownloadedMd5() {
		boolean isFileComplete = false;
		File destFile = new File(pluginPath + ".tmp");
		String destMd5 = currentInfo.getMd5();
		String currentMd5 = FileMd5.md5(destFile);
		if (destMd5 != null && destMd5.length() == 32 && destMd5.equals(currentMd5)) {
			// 文件完整
			destFile.renameTo(new File(pluginPath));
			isFileComplete = true;
		} else {
			// 文件不完整，删除
			destFile.delete();
			String logString = "client update checkmd5 fail" + ",info:MyMD5.MD5="
					+ currentMd5 + ";getparmsMD5=" + destMd5;
			// Statistics report kind 3 carries both hashes.
			statLogger.reportInfo(3, logString);
		}
		return isFileComplete;
	}
	
	public static void installPlugin() {
		File destFile = new File(pluginPath);

		if (destFile.exists())
		{
		    try{
			//检查当前下载的安装包是否能覆盖当前的版本
			PackageInfo currInfo = AppEngine.getInstance().getContext().getPackageManager().getPackageArchiveInfo(destFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);			
			// Only an archive whose package name is this app's own is offered for install; any
			// other parsed package is deleted with a toast.
			if ( currInfo != null && currInfo.packageName.equals("com.garbelix.flash") ) {
				Context context = AppEngine.getInstance().getContext();
				File apkFile = new File(pluginPath);
				if (apkFile.exists()) {
					Intent intent = new Intent();
					// startActivity from a context that is not an Activity needs a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction(Intent.ACTION_VIEW);
	                
					Uri uri = Uri.fromFile(apkFile);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					context.startActivity(intent);
				}
			} else {
				destFile.delete();
				Logger.error("PluginCheckUpdate", "apk file is error!!!!");
				Toast.makeText(AppEngine.getInstance().getContext(), R.string.apk_package_error, Toast.LENGTH_SHORT).show();
			}
		    }catch(Exception e){
            	e.printStackTrace();
            	String logString = "client install error" + ",info:"+e.toString();
            	// A parse or launch exception is reported as kind 2 and the file is left in place.
            	statLogger.reportInfo(2, logString);
            }
			}else {
				Logger.debug("PluginCheckUpdate", "file is not exist!!!!!!");
			}
	}
	
	/**
	 * 开始下载更新包
	 */
	public final void startDownload() {
		File sd = new File("/sdcard/GameZone/plugins/");
		if(!sd.exists()){
			sd.mkdirs();
		}
		
		if ( currentInfo != null ) {
			final String downloadUrl = currentInfo.getDownloadUrl();
			pluginPath = CodecUtils.buildHashedFileName("/sdcard/GameZone/plugins/", currentInfo.getPluginName());
			downloader = new DownloadThread();
			Logger.debug("PluginCheck", "hash plugin name is " + CodecUtils.buildHashedFileName("/sdcard/GameZone/plugins/", currentInfo.getPluginName()));			
			// Downloads to pluginPath.tmp, resuming from the byte count checkDownloadedPkgLen
			// keeps; results arrive at the handler as successWhat or failWhat messages.
			downloader.startFileDownload(downloadUrl, currentInfo.getMd5(), pluginPath + ".tmp", 
					checkDownloadedPkgLen(pluginPath + ".tmp", currentInfo.getFileSize()), AppInfo.getReportParams(), AppInfo.getGuid().toString() ,handler,successWhat,failWhat);
		}
	}
	
	/**
	 * 停止下载过程
	 */
	public final void cancelDownload() {
		// Does nothing before startDownload has created the thread.
		if( downloader != null ){
			downloader.cancel();
		}
	}
	
	
	private long checkDownloadedPkgLen(String fName, long fileSizeKb) {
		 //取文件长度
		 long len=0;
		 File pkgfile = new File(fName);
		 if(pkgfile.exists()){
		    // Keeps a partial file whose KB fits the expected size: 1,000,000 bytes is 976 KB, so
		    // with 2050 expected the download resumes at byte 1,000,000; a larger file is deleted
		    // and 0 is returned.
		    if(pkgfile.length()/1024<=fileSizeKb){
		    	len = pkgfile.length();
		    }else{
		    	pkgfile.delete();
		    }
		 }
		return len;
		
}
}
