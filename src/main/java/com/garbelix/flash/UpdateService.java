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
    ConfigStore.putString2("mAppUpdateName", paramPluginRspInfo.getSPluginName());
    ConfigStore.putString2("mAppUpdateMD5", paramPluginRspInfo.getmMD5());
    ConfigStore.putString2("mAppUpdateDescription", paramPluginRspInfo.getSDescription());
    ConfigStore.putString2("mAppUpdateTips", paramPluginRspInfo.getSTips());
    ConfigStore.putString2("mAppUpdateDlUrl", paramPluginRspInfo.getSDownLoadUrl());
    ConfigStore.putString2("mAppUpdateVersion", paramPluginRspInfo.getSVersion());
    ConfigStore.putLong2("mAppUpdateFileSize", paramPluginRspInfo.getIFileSize());
    ConfigStore.putInt2("mAppUpdateForced", paramPluginRspInfo.getForceUpdate());
    Logger.debug("UpdateService", "[saveAppUpdateInfo] forceUpdate?" + paramPluginRspInfo.getForceUpdate());
  }

  private static boolean isServiceRunning(Context paramContext)
  {
    boolean bool = false;
    List<ActivityManager.RunningServiceInfo> localArrayList = ((ActivityManager)paramContext.getSystemService("activity")).getRunningServices(50);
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
