/*
 * Works out how the device is connected and keeps the result in shared static fields, which other
 * code reads after calling detectApn. It reads the active network from the system connectivity
 * service and handles Wi-Fi on its own. Otherwise it matches the lower-cased extra info against
 * known access point names to set apnType and apnSubType. For a WAP or unknown result it then asks
 * the platform for a default proxy. A proxy host makes the result WAP with useProxy set, and no
 * host makes it NET.
 */
package com.garbelix.flash.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StringUtils;
import com.garbelix.flash.engine.AppEngine;

/**
 * 
 * @说明: 探测网络类型
 * 
 */
public final class ApnManager {
    // 未知类型
    public static final int APN_TYPE_UNKNOWN = 0;
    /**
     * apnType holds APN_TYPE_UNKNOWN, NET, WAP or WIFI (0, 1, 2 or 4), and the code here compares
     * these values with ==.
     */
    public static final int APN_TYPE_NET = 1;
    // wap上网方式
    public static final int APN_TYPE_WAP = 2;
    public static final int APN_TYPE_WIFI = 4;
    
    /**
     * Starts as Wi-Fi until detectApn runs, and each run first resets it to unknown.
     */
    public static int apnType = APN_TYPE_WIFI;
    
    /**
     * Starts as 4, the same value as APN_TYPE_S_WIFI; detectApn sets it to one of the APN_TYPE_S_
     * constants.
     */
    public static int apnSubType = 4;
    
    /**
     * Every subtype other than unknown is a distinct power of two, from 4 for Wi-Fi up to 1024 for
     * cmnet.
     */
    public static final int APN_TYPE_S_UNKNOWN = 0;
    public static final int APN_TYPE_S_CMW = 8;
    public static final int APN_TYPE_S_3GW = 16;
    public static final int APN_TYPE_S_UNW = 32;
    public static final int APN_TYPE_S_CTW = 64;
    
    // 连接类型
    public static final int APN_TYPE_S_WIFI = 4;
    public static final int APN_TYPE_S_CMNET = 1024;
    public static final int APN_TYPE_S_3GNET = 512;
    // 联通2/3G
    public static final int APN_TYPE_S_UNNET = 256;
    // 电信2G。3G
    public static final int APN_TYPE_S_CTNET = 128;
    
    // 二次代理模式IP
    private static final String APN_DEFAULT_IP = "10.0.0.200";
    
    /**
     * Set only on the WAP or unknown path of detectApn, so after a Wi-Fi or NET result it still
     * holds the value from an earlier call; read it together with useProxy.
     */
    public static String proxyHost = null;
    public static int proxyPort = 80;
    
    /**
     * PROXY_MODE_S_CMW when the platform proxy host equals APN_DEFAULT_IP, PROXY_MODE_NORMAL for
     * any other non-blank host; left unchanged when no host is found.
     */
    public static byte proxyMode = 0;
    
    private static final byte PROXY_MODE_NORMAL = 0;
    private static final byte PROXY_MODE_S_CMW = 1;
    public static boolean useProxy = false;
    
    /**
     * Lower-case fragments matched with contains against the trimmed, lower-cased extra info, so
     * they only match while they stay lower case.
     */
    public static String cmwapApn = "cmwap";
    public static String cmnetApn = "cmnet";
    public static String wap3gApn = "3gwap";
    public static String net3gApn = "3gnet";
    public static String uniwapApn = "uniwap";
    public static String uninetApn = "uninet";
    public static String ctwapApn = "ctwap";
    
    /**
     * Needs AppEngine's context. The connectivity lookup runs before the try, so its exceptions
     * reach the caller. Later exceptions are printed and leave the fields as far as they had been
     * set.
     */
    public static void detectApn() {
        NetworkInfo networkInfo = ((ConnectivityManager) AppEngine.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        
        Logger.debug("Apn", "networkInfo : " + networkInfo);
        try {
            String extra = null;
            int type = -1;
            // Reset first so that a missing network reads as unknown instead of keeping the
            // previous result.
            apnType = APN_TYPE_UNKNOWN;
            apnSubType = APN_TYPE_S_UNKNOWN;
            if (networkInfo != null) {
                // 网络类型
                type = networkInfo.getType();
                Logger.debug("Apn", "typeName : " + networkInfo.getTypeName());
                // 连接方式
                extra = networkInfo.getExtraInfo();
                if (null == extra) {
                    apnType = APN_TYPE_UNKNOWN;
                    apnSubType = APN_TYPE_S_UNKNOWN;
                } else {
                    // Normalising here lets the name checks ignore case and padding, e.g. " CMWAP"
                    // becomes "cmwap" and matches cmwapApn.
                    extra = extra.trim().toLowerCase();
                }
            }
            Logger.debug("Apn", "extraInfo : " + extra);
            
            // I.1 wifi
            if (ConnectivityManager.TYPE_WIFI == type) {
                // Wi-Fi skips both the name checks and the proxy probe.
                apnType = APN_TYPE_WIFI;
                apnSubType = APN_TYPE_S_WIFI;
                useProxy = false;
            } else {
                // I.2 按接入点名称判断
                if (extra != null) {
                    // All WAP names are tried before the NET names, and the first contains match
                    // wins.
                    if (extra.contains(cmwapApn)) {
                        apnType = APN_TYPE_WAP;
                        apnSubType = APN_TYPE_S_CMW;
                    } else if (extra.contains(uniwapApn)) {
                        apnType = APN_TYPE_WAP;
                        
                        apnSubType = APN_TYPE_S_UNW;
                    } else if (extra.contains(wap3gApn)) {
                        apnType = APN_TYPE_WAP;
                        apnSubType = APN_TYPE_S_3GW;
                    } else if (extra.contains(ctwapApn)) {
                        apnType = APN_TYPE_WAP;
                        apnSubType = APN_TYPE_S_CTW;
                    } else if (extra.contains(cmnetApn)) {
                        apnType = APN_TYPE_NET;
                        apnSubType = APN_TYPE_S_CMNET;
                    } else if (extra.contains(uninetApn)) {
                        apnType = APN_TYPE_NET;
                        
                        apnSubType = APN_TYPE_S_UNNET;
                    } else if (extra.contains(net3gApn)) {
                        apnType = APN_TYPE_NET;
                        
                        apnSubType = APN_TYPE_S_3GNET;
                    } else if (extra.contains("ctnet")) {
                        apnType = APN_TYPE_NET;
                        
                        apnSubType = APN_TYPE_S_CTNET;
                    } else if (extra.contains("#777")) {
                        // "#777" stays unknown here so that the proxy probe decides. With no proxy
                        // host it ends as NET with subtype CTNET.
                        apnType = APN_TYPE_UNKNOWN;
                        
                        apnSubType = APN_TYPE_S_UNKNOWN;
                    } else {
                        apnType = APN_TYPE_UNKNOWN;
                        apnSubType = APN_TYPE_S_UNKNOWN;
                    }
                } else {
                    apnType = APN_TYPE_UNKNOWN;
                
                    apnSubType = APN_TYPE_S_UNKNOWN;
                }
                // I.2.1 当前wap类型，或者可能二次代理级别
                useProxy = false;
                // 类型探测如果为wap或则未知
                boolean isWap = (apnType == APN_TYPE_WAP) || apnType == APN_TYPE_UNKNOWN;
                // Unknown is probed too, so a null networkInfo or an unmatched name can still pick
                // up a platform proxy.
                if (isWap) {
                    // 探测二次代理
                    proxyHost = Proxy.getDefaultHost();
                    
                    // The port is copied even when the host later turns out blank.
                    proxyPort = Proxy.getDefaultPort();
                    if (proxyHost != null) {
                        // Trimming lets a host padded with spaces still equal APN_DEFAULT_IP
                        // below.
                        proxyHost = proxyHost.trim();
                    }
                    if (!StringUtils.isBlank(proxyHost)) {
                        useProxy = true;
                        
                        // Any non-blank proxy host makes the result WAP, even when the name match
                        // gave unknown.
                        apnType = APN_TYPE_WAP;
                        
                        if (APN_DEFAULT_IP.equals(proxyHost)) {
                            // This host reports subtype CTW whatever name was matched before, e.g.
                            // extra "cmwap" with this host ends as WAP with CTW.
                            proxyMode = PROXY_MODE_S_CMW;
                            apnSubType = APN_TYPE_S_CTW;
                        } else {
                            proxyMode = PROXY_MODE_NORMAL;
                        }
                    }
                    // 无法获取二次代理则进入标准，如果带#777，则设置扩展
                    else {
                        
                        useProxy = false;
                        // apnSubType keeps what the name match gave, e.g. extra "cmwap" with no
                        // proxy ends as NET with subtype CMW, unless "#777" switches it to CTNET.
                        apnType = APN_TYPE_NET;
                        
                        if (null != extra && extra.contains("#777")) {
                            apnSubType = APN_TYPE_S_CTNET;
                    }
                }
            }
            }
            Logger.debug("Apn", "M_APN_TYPE : " + apnType);
            Logger.debug("Apn", "M_APN_TYPE_S : " + apnSubType);
            Logger.debug("Apn", "M_USE_PROXY : " + useProxy);
            Logger.debug("Apn", "M_APN_PROXY : " + proxyHost);
            Logger.debug("Apn", "M_APN_PORT : " + proxyPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
