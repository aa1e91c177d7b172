/*
 * Posts one download notification per task as soon as an instance is constructed. The layout shows
 * the game's stored icon or a default one, and tapping it opens MainActivity with the task id and
 * success flag as extras. The task id serves both as the notification id and as the PendingIntent
 * request code. A later notification for the same task therefore replaces the earlier one and
 * updates its intent's extras.
 */
package com.garbelix.flash.engine.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.garbelix.flash.R;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.DownloadTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.MainActivity;

public final class DownloadNotification {
    private Notification notification;
    private NotificationManager notificationManager;
    
    private PendingIntent pendingIntent;
    private Context context;
    private String flashName = "";
    private FlashInfo flashInfo;
    private Bitmap icon;
    private int taskId;
    private boolean succeeded;
    
    private Intent intent;
    
    public DownloadNotification(Context context, FlashInfo flashInfo,
            int taskId, boolean success) {
        this.context = context;
        
        // With a null FlashInfo, flashName stays "" and flashInfo stays null; the rest of the
        // constructor reads neither.
        if (flashInfo != null) {
        	flashName = flashInfo.gameName;
        	this.flashInfo = flashInfo;
        }
        succeeded = success;
        this.taskId = taskId;
        
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The icon is read from the download table by the task id as text. null means none is
        // stored and selects the default drawable below.
        this.icon = ((DownloadTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("download")).queryGameIcon(String.valueOf(this.taskId));
        
        intent = new Intent(this.context,MainActivity.class);
        intent.setAction("com.garbelix.flash.action.NOTIFICATION");
        intent.putExtra("param_id", this.taskId);
        intent.putExtra("param_issucess", succeeded);
        
        notification = new Notification();
        notification.icon = R.drawable.notification_icon; // the system shows no notification without one
        RemoteViews remoteView = new RemoteViews(this.context.getApplicationContext().getPackageName(), R.layout.download_notification);
        notification.contentView = remoteView;
        pendingIntent = PendingIntent.getActivity(this.context, this.taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        if (icon != null) {
            notification.contentView.setImageViewBitmap(R.id.download_icon, this.icon);
        } else {
            notification.contentView.setImageViewResource(R.id.download_icon, R.drawable.default_desk_icon);
        }
        notification.contentIntent = pendingIntent;
        notificationManager.notify(this.taskId, notification);
    }
}
