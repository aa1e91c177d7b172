/*
 * Turns download and game-info messages into changes on a DownloadActivity, on the looper of the
 * thread that built the handler. A game-info message fills the activity's flash info and starts
 * the main download. Create, progress, failure and completion messages then move the activity's
 * state and progressCode, and progress messages also refresh the image and size text. Codes with
 * no case are ignored.
 */
package com.garbelix.flash.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StringUtils;
import com.garbelix.flash.engine.download.task.DownloadTask;

/**
 * Updates DownloadActivity from download messages. Only the codes 203 to 206 are ever written to
 * progressCode here, never a percentage.
 */
final class DownloadHandler extends Handler {
	final DownloadActivity activity;
	
	DownloadHandler(DownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		
		case 4: // MSG_DOWNLOAD_CREATE
			DownloadTask createdTask = (DownloadTask) msg.obj;
			Logger.debug("DownloadActivity", "MSG_DOWNLOAD_CREATE");
			activity.progressCode = 203;
			activity.setState(2);
            // Sets the progress image from the task's current progress before any progress message
            // arrives.
            int startProgress = createdTask.getProgress();
            activity.updateProgressImage(startProgress);
            break;
		case 6: // download progress
			// progressCode 203 means no progress message has come since creation, so only the
			// first one re-applies state 2 and moves the code to 204. Later messages skip this
			// step.
			if (activity.progressCode == 203) {
                activity.setState(2);
                activity.progressCode = 204;
			}
			DownloadTask task = (DownloadTask) msg.obj;
            int percent = task.getProgress();
            activity.updateProgressImage(percent);
            activity.totalSizeText = StringUtils.formatSize(task.getTotalBytes());
            activity.loadedSizeText = StringUtils.formatSize(task.getDownloadedBytes());
            // The size line is written only in state 2. In any other state the stored size strings
            // change but the visible text does not.
            if (activity.currentState == 2) {
            	activity.textProgress.setText("加载中  " + activity.loadedSizeText + "/" + activity.totalSizeText);
            }
            activity.resetFirstProgress();
			break;
		case 5: // MSG_DOWNLOAD_FAILD
			Logger.debug("DownloadActivity", "MSG_DOWNLOAD_FAILD");		
			activity.setState(3);
			activity.progressCode = 206;
			break;
		case 7: // MSG_DOWNLOAD_COMPLETED
			Logger.debug("DownloadActivity", "MSG_DOWNLOAD_COMPLETED");
			// The player opens before 205 is recorded, so during openPlayer progressCode still
			// holds the earlier code.
			activity.openPlayer();
			activity.progressCode = 205;
			break;
		case -1: //连接失败
			Logger.info("DownloadActivity", "[mHandler]MSG_TYPE_NETWORK_CONNECT_FAILED");
			// A connection failure changes the state and shows a tip but leaves progressCode
			// unchanged.
			activity.setWaitingState();
			activity.showTip("网络连接失败，请重试!");		
			break;
		case 3: // game info received
			final Bundle data = msg.getData();
			// Keys map as sDownUrl to swfDownloadUrl, sGameIcon to swfPath and sMd5 to
			// swfFileName, and a missing key yields null. All three are set before
			// startMainFlashTask receives flashInfo.
			activity.flashInfo.swfDownloadUrl = data.getString("sDownUrl");
			activity.flashInfo.swfPath    = data.getString("sGameIcon");
			activity.flashInfo.swfFileName 		   = data.getString("sMd5");
			activity.downloadManager.startMainFlashTask(activity.flashInfo);
			break;
		}
	}
}
