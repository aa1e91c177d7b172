/*
 * Creates and posts a DownloadNotification on each call and keeps it in a map by task id, so a
 * later call for the same id replaces the stored one.
 */
package com.garbelix.flash.engine.download;

import android.content.Context;

import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.Component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadNotifier implements Component {
	private Context context;
	private Map notifications;
	
	private List listeners;

	public DownloadNotifier(Context context) {
	    this.context = context;
	    notifications = new HashMap();
	    listeners = new ArrayList();
	}

	public final void showNotification(int taskId, FlashInfo flashInfo, boolean isSucces) {
	    DownloadNotification notification = new DownloadNotification(context, flashInfo, taskId, isSucces);
	    notifications.put(taskId, notification);
	}
}
