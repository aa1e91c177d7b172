/*
 * Holds process-wide state as a lazily created singleton that owns the ComponentFactory, the
 * ActionLauncher, the session id and pending data. getComponent and getContext depend on each
 * other. The context is the top of the ActivityStack (component 10), or the application when the
 * stack is empty. Every other component is built with that context on its first request. Until
 * init stores the application, getContext returns null for an empty stack. parseBundle and
 * parseFlashInfo turn launch bundles into FlashInfo objects, and the remaining methods cover
 * version checks, action-type codes and bringing another app to the front.
 */
package com.garbelix.flash.engine;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.GameZoneApplication;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.callback.FlashListener;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.ui.ActivityStack;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class AppEngine {
	/**
	 * Created once in the constructor; getLauncher always returns this same instance.
	 */
	private FlashListener launcher;
	private ComponentFactory factory;
	/**
	 * Loaded by init with "00" as the default; only resetSid writes it back to storage, setSid
	 * changes it in memory alone.
	 */
	private String sid;
	private String pendingData;
	private static AppEngine instance = null;
	private boolean updateAvailable = false;
	private GameZoneApplication application;

	/**
	 * Synchronized so that concurrent first calls still create only one engine.
	 */
	public static synchronized AppEngine getInstance() {
		if (instance == null) {
			instance = new AppEngine();
		}
		return instance;
	}

	private AppEngine() {
		pendingData = "";
		factory = new ComponentFactory();
		launcher = new ActionLauncher();
	}

	public final void init(GameZoneApplication application) {
		this.application = application;
		
		// On channel 2, the stored QB_GUID, or AppInfo.getGuid when none is stored, is passed with
		// the application to the bundled feedback library's a_2 class.
		if (GameZoneApplication.getChannel() == 2) {
			String guid = ConfigStore.getString("QB_GUID", AppInfo.getGuid());
			com.tencent.feedback.eup.a_2 eupa = new com.tencent.feedback.eup.a_2(
					this.application, guid);
			com.tencent.feedback.eup.a_2.e();
			com.tencent.feedback.eup.a_2.a("guid:" + guid);
			com.tencent.feedback.eup.a_2.f();
			com.tencent.feedback.eup.a_2.c();
			com.tencent.feedback.eup.a_2.a(com.tencent.feedback.eup.a_2.a(this.application));
			eupa.b();
		}
		
		sid = ConfigStore.getString("SID", "00");
		Logger.debug("AppEngine", "[initApp] appSid=" + sid);
	}
	
	/**
	 * Returns true only when the installed versionCode differs from the one stored under key and
	 * putInt reports success; for example, stored 5 and installed 6 stores 6 and returns that
	 * write's result. Equal versions, or any exception such as a missing package, give false.
	 */
	public final boolean checkVersionChanged(String key)
	{
		boolean isOldVersion = false;
		
		try
		{
			int newVersion = getContext().getPackageManager().getPackageInfo("com.garbelix.flash", 0).versionCode;
			int oldVersion = ConfigStore.getInt(key);
			
			Logger.debug("TAG", "nowVersion = " + newVersion + "oldVersion = " + oldVersion + "!!!!!!!!!!!!!!");
			
			if(newVersion != oldVersion)
			{
				isOldVersion = ConfigStore.putInt(key, newVersion);
			}
		} catch (Exception ex)
		{
			Logger.warn("AppEngine", "exception=" + ex.getMessage());
		}
		
		return isOldVersion;
	}

	public final Component getComponent(byte type) {
		// Type 10 is built with the application rather than getContext, because getContext itself
		// asks for component 10 and would otherwise recurse without end; the factory caches
		// components, so the context matters only on first creation.
		return factory.create(type == 10 ? this.application : getContext(), type);
	}

	public final Context getContext() {
		ActivityStack activityStack = (ActivityStack) getComponent((byte) 10);
		// peek yields the top activity, or null for an empty stack, in which case the application
		// is returned.
		ContextWrapper contextWrapper = activityStack.peek();
		return contextWrapper == null ? application : contextWrapper;
	}

	/**
	 * Also clears pendingData and persists "00" under SID, which init reads on the next start.
	 */
	public final void resetSid() {
		sid = "00";
		pendingData = "";
		ConfigStore.putString("SID", sid);
	}

	public final void bringBrowserToFront() {
		Logger.debug("AppEngine", "[broughtToBrowser]");

		try {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			// Flags and target are fixed; if the target is absent or the start fails, the
			// exception is only logged.
			intent.setFlags(270532608);
			intent.setComponent(new ComponentName("com.tencent.mtt",
					"com.tencent.mtt.SplashActivity"));
			getContext().startActivity(intent);
		} catch (Exception e) {
			Logger.warn("AppEngine", "[broughtToBrowser] exception=" + e.getMessage());
		}
	}

	public static void exitApp() {
		Logger.warn("AppEngine", "-----Application is quit-----");
		// Ends the process directly, without finishing any activity first.
		System.exit(0);
	}

	/**
	 * Returns null for a null bundle, since parseFlashInfo passes null straight through.
	 */
	public static FlashInfo parseBundle(Bundle bundle) {
		FlashInfo info = null;

		if (bundle != null) {
			info = new FlashInfo();
			Set<String> keys = bundle.keySet();

			StringBuilder strBuilder = new StringBuilder();
			String src = null;
			
			// Keys match case-insensitively, so "PLAYURL" fills fastLinkUrl; unknown keys are
			// ignored but still appear in the logged key list.
			for (Iterator<String> it = keys.iterator(); it.hasNext();) {
				String key = it.next();

				strBuilder.append(key).append(',');

				if ("playURL".equalsIgnoreCase(key)) {
					info.fastLinkUrl = bundle.getString(key);
				} else if ("data".equalsIgnoreCase(key)) {
					info.flashUrl = bundle.getString(key);
				} else if ("src".equalsIgnoreCase(key)) {
					src = bundle.getString(key);
				} else if ("mainver".equalsIgnoreCase(key)) {
					info.mainver = bundle.getString(key);
				} else if ("newlist".equalsIgnoreCase(key)) {
					info.newlist = bundle.getString(key);
				} else if ("imtt".equalsIgnoreCase(key)) {
					info.imtt = bundle.getString(key);
				} else if ("imtts".equalsIgnoreCase(key)) {
					info.imtt2 = bundle.getString(key);
				} else if ("flashvars".equalsIgnoreCase(key)) {
					info.flashVars = bundle.getString(key);
				} else if ("qua".equalsIgnoreCase(key)) {
					info.qua = bundle.getString(key);
				} else if ("guid".equalsIgnoreCase(key)) {
					info.guid = bundle.getString(key);
				} else if ("cookie".equalsIgnoreCase(key)) {
					info.cookie = bundle.getString(key);
				} else if ("specInfo".equalsIgnoreCase(key)) {
					info.specInfo = bundle.getString(key);
				} else if ("displayMod".equalsIgnoreCase(key)) {
					// The bundle key is displayMod, without the final e of the field name.
					info.displayMode = bundle.getString(key);
				} else if ("zoom".equalsIgnoreCase(key)) {
					info.zoom = bundle.getString(key);
				} else if ("minver".equalsIgnoreCase(key)) {
					info.minver = bundle.getString(key);
				} else if ("imttsapi".equalsIgnoreCase(key)) {
					info.imttsapi = bundle.getString(key);
				} else if ("gameName".equalsIgnoreCase(key)) {
					info.gameName = bundle.getString(key);
				}
			}

			// Without a data key, the src value fills flashUrl, and it may itself be null.
			if (info.flashUrl == null) {
				Logger.warn("AppEngine", "data value is null, use src value:" + src);
				info.flashUrl = src;
			}

			// The game id is taken from fastLinkUrl, not from flashUrl.
			info.gameId = CodecUtils.findGameId(info.fastLinkUrl);
			Logger.info("AppEngine", "keyNames from QQBrowser:" + strBuilder);
		}

		return parseFlashInfo(info);
	}

	private static FlashInfo parseFlashInfo(FlashInfo info) {
		if (info != null) {
			// The gamename value runs to the next '&', e.g. "a=1&gamename=xyz&b=2" gives gameName
			// "xyz" and flashVars "a=1&b=2".
			if (info.flashVars.contains("gamename")) {
				int nameIndex = info.flashVars.indexOf("gamename=") + "gamename=".length();
				int nameEnd = info.flashVars.indexOf("&", nameIndex);
				info.gameName = nameEnd == -1 ? info.flashVars.substring(nameIndex)
						: info.flashVars.substring(nameIndex, nameEnd);
				info.flashVars = info.flashVars.replace("&gamename=" + info.gameName, "");
			}
			
			// For example, flashVars "a=1&desktopicon=2&b=3" gives configString "desktopicon=2"
			// and iconConfig 2; a non-numeric value is logged and iconConfig keeps its earlier
			// value.
			int iconTypeIndex = info.flashVars.indexOf("desktopicon=");
			Logger.info("AppEngine", "[parseInfo] index=" + iconTypeIndex);

			if (iconTypeIndex != -1) {
				try {
					// the icon setting may be the last parameter, without a trailing '&'
					int endIndex = info.flashVars.indexOf("&", iconTypeIndex);
					String configString = endIndex == -1 ? info.flashVars.substring(iconTypeIndex)
							: info.flashVars.substring(iconTypeIndex, endIndex);
					Logger.info("AppEngine", "[parseInfo] configString=" + configString);
					info.iconConfig = Integer.parseInt(configString.substring(configString.indexOf('=') + 1));
					Logger.info("AppEngine", "[parseInfo] info.iconConfig=" + info.iconConfig);

				} catch (Exception e) {
					Logger.warn("AppEngine", "[parseInfo] exception=" + e.getMessage());
				}
			}

			// Any occurrence sets orientation to 0; otherwise orientation is left as it was.
			if (info.flashVars.contains("sidewardsdsp=1")) {
				info.orientation = 0;
			}

			Logger.debug("AppEngine", "[parseInfo]  flashVars="
					+ info.flashVars);
		}

		Logger.debug("AppEngine", "[parseInfo]  FlashInfo="
				+ info);

		return info;
	}

	public final boolean isAppAlive(String pkgName) {
		boolean isAlive = false;
		ActivityManager activityManager = (ActivityManager) getContext().getSystemService("activity");
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
			// Compares against process names, so only a process named exactly after pkgName counts
			// as alive.
			if (pkgName.equals(processInfo.processName)) {
				isAlive = true;
				break;
			}
		}

		Logger.debug("AppEngine", "[appAlive] " + pkgName + "App is alive = "
				+ isAlive);
		return isAlive;
	}

	/**
	 * Unknown or null actions give 0; the codes follow no order, for example the platform MAIN
	 * action is 2 while the app's own MAIN is 1, and 6 is never returned.
	 */
	public static int getActionType(String action) {
		int type = 0;

		if ("com.garbelix.flash.action.MAIN".equals(action)) {
			type = 1;
		} else if ("com.garbelix.flash.action.SHORTCUT".equals(action)) {
			type = 3;
		} else if ("android.intent.action.MAIN".equals(action)) {
			type = 2;
		} else if ("com.garbelix.flash.action.FLASH_SHORTCUT".equals(action)) {
			type = 4;
		} else if ("com.garbelix.flash.action.LOCAL_FLASHPLAYER".equals(action)) {
			type = 5;
		} else if ("com.garbelix.flash.action.NOTIFICATION_APP".equals(action)) {
			type = 7;
		} else if ("com.garbelix.flash.action.NOTIFICATION_FLASHGAME".equals(action)) {
			type = 8;
		} else if ("com.garbelix.flash.action.NOTIFICATION_H5GAME".equals(action)) {
			type = 9;
		}

		return type;
	}

	public final boolean isUpdateAvailable() {
		// Set only by markUpdateAvailable; nothing in this class clears it.
		return this.updateAvailable;
	}

	public final void markUpdateAvailable() {
		this.updateAvailable = true;
	}

	public final FlashListener getLauncher() {
		return launcher;
	}

	public final String getSid() {
		return sid;
	}

	public final void setSid(String sid) {
		this.sid = sid;
	}

	public final String getPendingData() {
		return pendingData;
	}

	public final void setPendingData(String pendingData) {
		this.pendingData = pendingData;
	}
}
