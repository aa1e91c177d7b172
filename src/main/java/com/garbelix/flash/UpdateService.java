/*
 * A service that runs one update check each time it is created. startUpdate stops any running
 * instance and starts it again. onCreate asks the NetworkManager component for a check, and
 * UpdateCallbackListener saves any reply and calls stopUpdate. Results are saved as mAppUpdate
 * keys in ConfigStore for other code to read, and nothing is returned to the caller.
 */
package com.garbelix.flash;

import MTT.PluginRspInfo;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;

import java.util.List;

public class UpdateService extends Service
{
  private NetworkManager updateClient;

  public UpdateService()
  {
    // Fetched from AppEngine when the service object is constructed, so AppEngine must already be
    // initialized by then, as GameZoneApplication.onCreate does.
    this.updateClient = ((NetworkManager)AppEngine.getInstance().getComponent((byte)11));
  }

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The check runs in onCreate, not onStart, so another startService call while the service is
    // running starts no new check. startUpdate stops a running instance first so that the next
    // start creates it again.
    this.updateClient.checkUpdate(new UpdateCallbackListener(this));
  }

  @Override
  public void onStart(Intent paramIntent, int paramInt)
  {
    Logger.debug("UpdateService", "UpdateService onStart");
    super.onStart(paramIntent, paramInt);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  static void saveAppUpdateInfo(PluginRspInfo paramPluginRspInfo)
  {
    ConfigStore.putString("mAppUpdateName", paramPluginRspInfo.getSPluginName());
    ConfigStore.putString("mAppUpdateMD5", paramPluginRspInfo.getmMD5());
    ConfigStore.putString("mAppUpdateDescription", paramPluginRspInfo.getSDescription());
    ConfigStore.putString("mAppUpdateTips", paramPluginRspInfo.getSTips());
    ConfigStore.putString("mAppUpdateDlUrl", paramPluginRspInfo.getSDownLoadUrl());
    ConfigStore.putString("mAppUpdateVersion", paramPluginRspInfo.getSVersion());
    ConfigStore.putLong("mAppUpdateFileSize", paramPluginRspInfo.getIFileSize());
    ConfigStore.putInt("mAppUpdateForced", paramPluginRspInfo.getForceUpdate());
    Logger.debug("UpdateService", "[saveAppUpdateInfo] forceUpdate?" + paramPluginRspInfo.getForceUpdate());
  }

  private static boolean isServiceRunning(Context paramContext)
  {
    boolean bool = false;
    // Looks through up to 50 running services and compares class names. Services beyond that count
    // are not seen.
    List<ActivityManager.RunningServiceInfo> localArrayList = ((ActivityManager)paramContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(50);
    for (int i = 0; i < localArrayList.size(); i++)
    {
      if (localArrayList.get(i).service.getClassName().toString().equals("com.garbelix.flash.UpdateService"))
      {
        bool = true;
        break;
      }
    }
    return bool;
  }

  public static void startUpdate(Context paramContext)
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.garbelix.flash.UpdateService");
    localIntent.setClass(AppEngine.getInstance().getContext(), UpdateService.class);
    if (isServiceRunning(paramContext))
    {
      AppEngine.getInstance().getContext().stopService(localIntent);
      Logger.debug("UpdateService", "stop updateService1");
    }
    AppEngine.getInstance().getContext().startService(localIntent);
    Logger.debug("UpdateService", "start updateService");
  }

  public static void stopUpdate()
  {
    Intent localIntent = new Intent();
    localIntent.setAction("com.garbelix.flash.UpdateService");
    localIntent.setClass(AppEngine.getInstance().getContext(), UpdateService.class);
    AppEngine.getInstance().getContext().stopService(localIntent);
    Logger.debug("UpdateService", "stop updateService2");
  }
}
