/*
 * Builds and caches the identity strings the client sends with requests: a report parameter string
 * and a user-agent, both made from the package version, screen size and device details, plus a
 * GUID kept in ConfigStore under QB_GUID. getAppVersion feeds the other builders and always
 * returns text starting with 'v', so callers can drop the first character. The report and
 * user-agent strings are built once and then held in static fields, with the empty string meaning
 * not built yet. The GUID is read from ConfigStore on every call and is generated only while
 * nothing is stored.
 */
package com.garbelix.flash;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.engine.AppEngine;

import java.util.Calendar;

public abstract class AppInfo
{
  private static String reportParams = "";
  private static String reservedText = "";
  private static String userAgent = "";
  private static byte[] reservedBytes = null;
  private static String guid = "";
  private static int key = 537032954;
  public static String privateDownloadDir = "/sdcard/GameZone/flash/download/private/";
  public static String publicDownloadDir = "/sdcard/GameZone/flash/download/public/";
  public static String qbPrivateDownloadDir = "/sdcard/QQBrowser/flash/download/private/";
  public static String qbPublicDownloadDir = "/sdcard/QQBrowser/flash/download/public/";
  public static String qbDownloadRoot = "/sdcard/QQBrowser";

  public static String getReportParams()
  {
    // The cache is filled without a lock, so two first calls at the same time can both build it.
    if ("".equals(reportParams))
    {
      String appVersion = getAppVersion();
      StringBuffer localStringBuffer = new StringBuffer();
      // The array holds {0, 2}, because index 0 keeps its default of zero. These positions are
      // passed to CodecUtils.removeCharsAt with the version string.
      int[] removedPositions = new int[2];
      removedPositions[1] = 2;
      // charAt(1) and charAt(3) need a version of at least four characters. The 'v0.0' fallback
      // meets this, and for it the result is 'ADRGZ00'. A shorter versionName throws
      // StringIndexOutOfBoundsException.
      String str2 = "ADRGZ" + appVersion.charAt(1) + appVersion.charAt(3);
      String str3 = str2 + "_GA";
      String versionDigits = CodecUtils.removeCharsAt(appVersion, removedPositions);
      Logger.debug("AppInfo", "version = " + versionDigits + "!!!!!!");
      localStringBuffer.append(str3).append("/");
      localStringBuffer.append(versionDigits).append("500&");
      localStringBuffer.append("AMTT_3").append("/");
      localStringBuffer.append("010195").append("&");
      localStringBuffer.append("ADR&");
      // The screen area as one number, e.g. 480 by 800 gives 384000.
      localStringBuffer.append(String.valueOf(PhoneInfo.getScreenWidth() * PhoneInfo.getScreenHeight())).append("&");
      localStringBuffer.append(PhoneInfo.getNetworkType()).append("&");
      localStringBuffer.append("0").append("&");
      localStringBuffer.append("6143").append("&");
      localStringBuffer.append(PhoneInfo.getModel()).append("&");
      // The fields are separated by '&', and any '|' in the built text, such as one from the model
      // name, becomes '/'.
      reportParams = localStringBuffer.append("V3").toString().replace("|", "/");
    }
    return reportParams;
  }

  public static String getUserAgent()
  {
    String str;
    if ("".equals(userAgent))
    {
      // substring(1) drops the 'v' that getAppVersion always adds, so 'v0.0' gives
      // 'GameZone/0.0500'.
      str = "GameZone/" + getAppVersion().substring(1) + "500";
      // getCpuMemInfo brings its own leading space. '|' is replaced with '/' across the whole
      // string.
      userAgent = (str + "/Adr (Linux; U; " + Build.VERSION.RELEASE + "; zh-cn; " + Build.MODEL + " Build/" + Build.DISPLAY + "; " + PhoneInfo.getScreenWidth() + "*" + PhoneInfo.getScreenHeight() + ")" + getCpuMemInfo()).replace("|", "/");
      Logger.debug("AppInfo", userAgent);
    }
    return userAgent;
  }

  public static String getGuid()
  {
    // The lock covers reading, generating and storing, so two threads cannot both find the store
    // empty and save different GUIDs.
    synchronized (AppInfo.class)
    {
      guid = ConfigStore.getString("QB_GUID", "");
      if ("".equals(guid))
      {
        // timestamp plus device id, padded with random digits to 32 chars
        StringBuffer guidBuffer = new StringBuffer();
        String guidDigits = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String deviceId = PhoneInfo.getDeviceId(AppEngine.getInstance().getContext());
        if (deviceId != null)
          guidDigits = guidDigits + deviceId;
        guidBuffer.append(guidDigits);
        // If the time and the id together already reach 32 characters, this count is zero or
        // negative and nothing is added. For example, 13 time digits plus a 15-character id leave
        // 4 random digits.
        int padding = 32 - guidDigits.length();
        for (int j = 0; j < padding; j++)
        {
          byte[] arrayOfByte = new byte[16];
          arrayOfByte[1] = 1;
          arrayOfByte[2] = 2;
          arrayOfByte[3] = 3;
          arrayOfByte[4] = 4;
          arrayOfByte[5] = 5;
          arrayOfByte[6] = 6;
          arrayOfByte[7] = 7;
          arrayOfByte[8] = 8;
          arrayOfByte[9] = 9;
          arrayOfByte[10] = 10;
          arrayOfByte[11] = 11;
          arrayOfByte[12] = 12;
          arrayOfByte[13] = 13;
          arrayOfByte[14] = 14;
          arrayOfByte[15] = 15;
          // The random index runs from 0 to 9, so only the first ten entries are ever picked.
          // append(byte) writes the picked entry as decimal text.
          guidBuffer.append(arrayOfByte[((int)(Math.random() * 10.0D))]);
        }
        String guidText = guidBuffer.toString();
        // The array has one slot per character of the text. hexToBytes fills it, xorBytes is
        // applied to it, and bytesToHex turns it back into the text that is stored.
        byte[] guidBytes = new byte[guidBuffer.toString().length()];
        CodecUtils.hexToBytes(guidText, guidBytes);
        CodecUtils.xorBytes(guidBytes);
        guid = CodecUtils.bytesToHex(guidBytes);
        // Stored so that later calls return this value instead of making a new one.
        ConfigStore.putString("QB_GUID", guid);
      }
    }
    return guid;
  }

  public static String getCpuMemInfo()
  {
    String str = String.valueOf(PhoneInfo.getCpuSpeed());
    // The leading space lets getUserAgent append this text directly.
    return " CPU/" + str + " MEM/" + PhoneInfo.getTotalMemory();
  }

  public static String getAppVersion()
  {
    String str = "v0.0";
    // Any exception from the package lookup is logged and leaves the 'v0.0' fallback, so callers
    // always get text that starts with 'v'.
    try
    {
      PackageManager localPackageManager = AppEngine.getInstance().getContext().getPackageManager();
      String packageName = AppEngine.getInstance().getContext().getPackageName();
      PackageInfo localPackageInfo = localPackageManager.getPackageInfo(packageName, 0);
      if (localPackageInfo != null)
        str = "v" + localPackageInfo.versionName;
    }
    catch (Exception localException)
    {
      Logger.warn("AppInfo", "[appVersion] exception=" + localException.getMessage());
    }
    return str;
  }

  public static String getFormattedVersion()
  {
    String str = getAppVersion().substring(1);
    // Drops the 'v', then joins the first two characters, the third, a dot and the rest. It needs
    // at least three characters after the 'v', or substring throws.
    return str.substring(0, 2) + str.substring(2, 3) + "." + str.substring(3);
  }

  public static void initKey()
  {
    // Replaces the starting key value, and is called from GameZoneApplication's static
    // initializer.
    key = 537033105;
  }
}
