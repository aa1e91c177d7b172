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
    if ("".equals(reportParams))
    {
      String str1 = getAppVersion();
      StringBuffer localStringBuffer = new StringBuffer();
      int[] arrayOfInt = new int[2];
      arrayOfInt[1] = 2;
      String str2 = "ADRGZ" + str1.charAt(1) + str1.charAt(3);
      String str3 = str2 + "_GA";
      String str4 = CodecUtils.removeCharsAt(str1, arrayOfInt);
      Logger.debug("AppInfo", "version = " + str4 + "!!!!!!");
      localStringBuffer.append(str3).append("/");
      localStringBuffer.append(str4).append("500&");
      localStringBuffer.append("AMTT_3").append("/");
      localStringBuffer.append("010195").append("&");
      localStringBuffer.append("ADR&");
      localStringBuffer.append(String.valueOf(PhoneInfo.getScreenWidth() * PhoneInfo.getScreenHeight())).append("&");
      localStringBuffer.append(PhoneInfo.getNetworkType()).append("&");
      localStringBuffer.append("0").append("&");
      localStringBuffer.append("6143").append("&");
      localStringBuffer.append(PhoneInfo.getModel()).append("&");
      reportParams = localStringBuffer.append("V3").toString().replace("|", "/");
    }
    return reportParams;
  }

  public static String getUserAgent()
  {
    String str;
    if ("".equals(userAgent))
    {
      str = "GameZone/" + getAppVersion().substring(1) + "500";
      userAgent = (str + "/Adr (Linux; U; " + Build.VERSION.RELEASE + "; zh-cn; " + Build.MODEL + " Build/" + Build.DISPLAY + "; " + PhoneInfo.getScreenWidth() + "*" + PhoneInfo.getScreenHeight() + ")" + getCpuMemInfo()).replace("|", "/");
      Logger.debug("AppInfo", userAgent);
    }
    return userAgent;
  }

  public static String getGuid()
  {
    synchronized (AppInfo.class)
    {
      guid = ConfigStore.getString("QB_GUID", "");
      if ("".equals(guid))
      {
        // timestamp plus device id, padded with random digits to 32 chars
        StringBuffer localStringBuffer1 = new StringBuffer();
        String str1 = String.valueOf(Calendar.getInstance().getTimeInMillis());
        String str2 = PhoneInfo.getDeviceId(AppEngine.getInstance().getContext());
        if (str2 != null)
          str1 = str1 + str2;
        localStringBuffer1.append(str1);
        int i = 32 - str1.length();
        for (int j = 0; j < i; j++)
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
          localStringBuffer1.append(arrayOfByte[((int)(Math.random() * 10.0D))]);
        }
        String str3 = localStringBuffer1.toString();
        byte[] arrayOfByte2 = new byte[localStringBuffer1.toString().length()];
        CodecUtils.hexToBytes(str3, arrayOfByte2);
        CodecUtils.xorBytes(arrayOfByte2);
        guid = CodecUtils.bytesToHex(arrayOfByte2);
        ConfigStore.putString("QB_GUID", guid);
      }
    }
    return guid;
  }

  public static String getCpuMemInfo()
  {
    String str = String.valueOf(PhoneInfo.getCpuSpeed());
    return " CPU/" + str + " MEM/" + PhoneInfo.getTotalMemory();
  }

  public static String getAppVersion()
  {
    String str = "v0.0";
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
    return str.substring(0, 2) + str.substring(2, 3) + "." + str.substring(3);
  }

  public static void initKey()
  {
    key = 537033105;
  }
}
