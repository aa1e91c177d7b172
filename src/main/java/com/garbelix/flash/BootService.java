/*
 * Polls a server for notifications in the background and shows them in the status bar. onCreate
 * fetches the polling interval asynchronously and starts a NotificationThread, which calls
 * requestNotificationInfo again and again. NotificationInfoListener parses each reply, and
 * NotificationForwarder passes every item to showNotification. The interval and the last issue
 * time are static fields shared with these helpers, and the issue time is also saved in
 * ConfigStore under mLastIssueTime. onDestroy stops the thread and starts the service again while
 * mShouldPollMsg is set.
 */
package com.garbelix.flash;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.NotificationInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.ListCallback;
import com.garbelix.flash.engine.config.NetworkConfig;
import com.garbelix.flash.engine.config.NetworkRequest;
import com.garbelix.flash.ui.MainActivity;
import com.garbelix.flash.ui.SplashActivity;

public class BootService extends Service
{
  /**
   * Time to sleep between polls, in milliseconds. It starts at ten minutes, and
   * BootServiceIntervalListener replaces it with the server value times 1000. Being static, it
   * outlives service instances and is read by NotificationThread.
   */
  static long loopInterval = 600000L;
  /**
   * In-memory copy of the newest issue time. It is reloaded from ConfigStore before each poll and
   * sent as lastNotifinfoid.
   */
  static long lastIssueTime = 0L;
  private final long defaultInterval;
  private NotificationThread notificationThread;

  public BootService()
  {
    this.defaultInterval = 600000L;
  }

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    Logger.debug("BootService", "BootService onCreate");
    super.onCreate();
    BootServiceIntervalListener localBootServiceIntervalListener = new BootServiceIntervalListener(this);
    String str1 = "http://notify.example/ajax?g_ut=3";
    String str2 = str1 + NetworkConfig.buildQueryParam("iAjaxType", "39");
    String str3 = str2 + NetworkConfig.buildQueryParam("iType", "3");
    Logger.debug("BootService", "[NotifyIntervalUrl] url = " + str3);
    // The interval request is asynchronous, and its answer only changes the static loopInterval
    // used by later sleeps.
    new NetworkRequest(str3).execute(new IntervalResponseListener(this, localBootServiceIntervalListener));
    // onCreate runs once per instance, so the field is normally null here, and each instance
    // starts one thread.
    if (this.notificationThread == null)
    {
      Logger.debug("BootService", "should start NotificationThread!!!!!!!");
      this.notificationThread = new NotificationThread(this);
      this.notificationThread.start();
    }
    else
    {
      Logger.debug("BootService", "need not start NotificationThread!!!!!!!");
    }
  }

  @Override
  public void onStart(Intent paramIntent, int paramInt)
  {
    Logger.debug("BootService", "NotificationService onStart");
    super.onStart(paramIntent, paramInt);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // interrupt wakes the thread from its sleep, and the InterruptedException that follows ends
    // its loop. The field is set only in onCreate.
    this.notificationThread.interrupt();
    this.notificationThread = null;
    Logger.debug("BootService", "NotificationService onDestroy");
    // Starting the service again here keeps polling going after the service is stopped, as long as
    // the flag stays true.
    if (ConfigStore.getBoolean("mShouldPollMsg"))
    {
      Intent localIntent = new Intent();
      localIntent.setClass(this, BootService.class);
      startService(localIntent);
    }
  }

  public final void showNotification(NotificationInfo paramNotificationInfo)
  {
    Intent localIntent = null;
    // msgType 1 opens SplashActivity as a launcher start, and 2 opens MainActivity with a game.
    // Any other type builds no intent, so nothing is posted.
    int i = paramNotificationInfo.msgType;
    NotificationManager localNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    Notification localNotification = new Notification(R.drawable.notification_icon, paramNotificationInfo.msgText, System.currentTimeMillis());
    localNotification.defaults |= Notification.DEFAULT_SOUND;
    localNotification.flags = Notification.FLAG_AUTO_CANCEL;
    Context localContext = getApplicationContext();
    if (i == 1)
    {
      localIntent = new Intent("android.intent.action.MAIN");
      localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      localIntent.putExtra("appFromNotification", "true");
      localIntent.addCategory("android.intent.category.LAUNCHER");
      localIntent.setClass(this, SplashActivity.class);
    }
    else if (i == 2)
    {
      // gameType 0 sends a full play URL built from the session id and game id. Any other gameType
      // sends only the game id.
      if (paramNotificationInfo.gameType == 0)
      {
        String str5 = String.valueOf(paramNotificationInfo.gameId);
        String str6 = AppEngine.getInstance().getSid();
        String str7 = "http://notify.example/ajax?g_ut=3" + NetworkConfig.buildQueryParam("iAjaxType", "39");
        String str8 = str7 + NetworkConfig.buildQueryParam("iType", "2");
        String str9 = str8 + NetworkConfig.buildQueryParam("sid", str6);
        String str10 = str9 + NetworkConfig.buildQueryParam("iGameID", str5);
        String str11 = str10 + NetworkConfig.buildQueryParam("g_from", "0D0");
        Logger.debug("BootService", "game url is :" + str11);
        localIntent = new Intent(this, MainActivity.class);
        localIntent.setAction("com.garbelix.flash.action.NOTIFICATION_FLASHGAME");
        localIntent.putExtra("playURL", str11);
      }
      else
      {
        Logger.debug("BootService", "h5 single game message!");
        localIntent = new Intent(this, MainActivity.class);
        localIntent.setAction("com.garbelix.flash.action.NOTIFICATION_H5GAME");
        localIntent.putExtra("gameId", paramNotificationInfo.gameId);
      }
    }
    if (localIntent != null)
    {
      String str4 = "\u6e38\u620f\u5730\u5e26";
      // msgId serves as both the PendingIntent request code and the notification id. A repeated
      // msgId therefore replaces the earlier notification, and FLAG_UPDATE_CURRENT refreshes its
      // extras.
      PendingIntent localPendingIntent = PendingIntent.getActivity(this, paramNotificationInfo.msgId, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      localNotification.setLatestEventInfo(localContext, str4, paramNotificationInfo.msgText, localPendingIntent);
      localNotificationManager.notify(paramNotificationInfo.msgId, localNotification);
    }
  }

  public final void requestNotificationInfo(ListCallback paramListCallback)
  {
    String str1 = "http://notify.example/ajax?g_ut=3";
    String str2 = str1 + NetworkConfig.buildQueryParam("iAjaxType", "39");
    String str3 = str2 + NetworkConfig.buildQueryParam("iType", "4");
    // lastIssueTime should first be refreshed by loadLastIssueTime, which NotificationThread does
    // before every call.
    String str4 = str3 + NetworkConfig.buildQueryParam("lastNotifinfoid", String.valueOf(lastIssueTime));
    Logger.debug("BootService", "last issue time = " + lastIssueTime);
    Logger.debug("BootService", "[NotificationInfoUrl] url=" + str4);
    new NetworkRequest(str4).execute(new NotificationInfoListener(this, paramListCallback));
  }

  static void loadLastIssueTime()
  {
    lastIssueTime = ConfigStore.getLong("mLastIssueTime");
  }

  // only ever moves the stored issue time forward
  static void updateLastIssueTime(long paramLong)
  {
    // A value equal to or below the stored one is ignored. The static lastIssueTime is left
    // unchanged here and picks up the new value at the next loadLastIssueTime.
    if (paramLong > ConfigStore.getLong("mLastIssueTime"))
      ConfigStore.putLong("mLastIssueTime", paramLong);
  }
}
