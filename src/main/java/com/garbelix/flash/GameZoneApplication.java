/*
 * Android entry point that turns off logging and sets the app key at class load, then creates a
 * storage folder and starts the engine.
 */
package com.garbelix.flash;

import android.app.Application;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;

import java.io.File;

public class GameZoneApplication extends Application
{
  private static byte channel = 2;

  /**
   * Runs once at class load, before onCreate, so logging is off and the key is ready before engine
   * init.
   */
  static
  {
    Logger.disable();
    AppInfo.initKey();
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    File localFile = new File("/sdcard/GameZone/");
    if (!localFile.exists())
      localFile.mkdir();
    AppEngine.getInstance().init(this);
  }

  public static byte getChannel()
  {
    return channel;
  }
}
