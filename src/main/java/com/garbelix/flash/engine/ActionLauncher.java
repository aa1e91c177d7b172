/*
 * Routes incoming launch requests (a play URL, a game id, an intent, a bundle or a parsed
 * FlashInfo) to the loading, download or player activity. The string, int, intent and bundle entry
 * points log and drop missing input. Intent extras become a bundle, AppEngine.parseBundle turns
 * the bundle into a FlashInfo, and onFlashInfo makes the final choice. Before starting anything it
 * checks the shared ActivityStack (component 10) and the DownloadManager (component 6). An
 * activity already showing the same game is reused, while one for another game is finished and its
 * download cancelled. The info field, set by onFlashInfoReceived, is the game that type-99 stack
 * entries are compared against.
 */
package com.garbelix.flash.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.callback.FlashListener;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.DownloadActivity;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.PlayerActivity;
import com.garbelix.flash.ui.base.DialogHelper;
import com.garbelix.flash.ui.downloadfloat.FloatWinManager;

public final class ActionLauncher implements FlashListener
{
	/**
	 * Set through onFlashInfoReceived. onStringResult and onFlashInfo compare against it to decide whether the
	 * type-99 activity shows the requested game.
	 */
	private FlashInfo info;

	/**
	 * Protected, so instances come from inside the package; AppEngine creates the one it hands out
	 * through getLauncher.
	 */
	protected ActionLauncher() {
	}

	/**
	 * If a player or download activity for the same game is in the stack, it is brought back.
	 * Otherwise that activity is finished and the loading activity is started with the play url.
	 */
	@Override
	public final void onStringResult(Context context, String action, String playUrl) {
		Logger.debug("ActionLauncher", "[launcher]  action=" + action + " playUrl=" + playUrl);
		
		if (action != null && playUrl != null) {			
			if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
					.containsType((byte) 99))
			{
				// Goes through isSameGame, so a match means the same flash URL or the same game
				// id; while the info field is still null this never matches and the type-99 entry
				// is finished.
				if (isSameGame(playUrl, info)) {   // same game
					launchPlayer(context, info);
					return;
				}
				else // not same game
				{
					Logger.debug("ActionLauncher", "not same game ");
					((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
						.finishByType((byte) 99);
				}
			}				
			
			// Reached only when no type-99 entry for this game returned early; the type-2 entry is
			// then checked against the download manager's last FlashInfo.
			DownloadManager dlm = (DownloadManager)AppEngine.getInstance().getComponent((byte) 6);
			if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10)).containsType((byte) 2)) {				
				if (isSameGame(playUrl, dlm.getLastFlashInfo())) {
					launchDownload(context, dlm.getLastFlashInfo());
					return;
				}
				else // not same game
				{
					dlm.getLastFlashInfo();
					// The running download for the other game is cancelled by the id parsed from
					// its flash URL before its activity is finished.
					dlm.cancelTask(Integer.valueOf(FlashInfo.parseGameIdFromUrl(dlm.getLastFlashInfo().flashUrl)).intValue());
					((ActivityStack)AppEngine.getInstance().getComponent((byte) 10)).finishByType((byte) 2);
				}
			}
			
			// Neither existing activity fit, so the loading activity is started with the play URL
			// under the key playUrl.
			Bundle bundle = new Bundle();
			bundle.putString("playUrl", playUrl);
			ActivityLauncher.startActivityWithAction(context, action, bundle,
					LoadingActivity.class);
		} else {
			Logger.warn("ActionLauncher", "[launcher] ==null");
		}
	}
	
	@Override
	public final void onIntResult(Context context, String action, int gameId) {
		Logger.debug("ActionLauncher", "[launcher]  action=" + action + " gameId=" + gameId);
		
		// A gameId of zero or below is treated like a missing argument and is only logged.
		if (action != null && gameId > 0) {
			Bundle bundle = new Bundle();
			bundle.putInt("gameId", gameId);
			ActivityLauncher.startActivityWithAction(context, action, bundle,
					LoadingActivity.class);
		} else {
			Logger.warn("ActionLauncher", "[launcher] ==null");
		}
	}

	@Override
	public final void onIntentResult(Context context, String action, Intent intent) {
		Logger.debug("ActionLauncher", "[launcher]  action=" + action + " intent=" + intent);
		
		if (action != null && intent != null) {
			// The extras may be null, in which case onBundleResult logs the warning instead of
			// launching.
			Bundle bundle = intent.getExtras();
			onBundleResult(context, action, bundle);
		} else {
			Logger.warn("ActionLauncher", "[launcher] ==null");
		}
	}

	@Override
	public final void onBundleResult(Context context, String action, Bundle bundle) {
		Logger.debug("ActionLauncher", "[launcher]  action=" + action + " bundle=" + bundle);
		
		if (action != null && bundle != null) {
			// With a non-null bundle, parseBundle always returns a FlashInfo; the action is stored
			// on it because onFlashInfo branches on actionName.
			FlashInfo info = AppEngine.parseBundle(bundle);
			info.actionName = action;
			onFlashInfo(context, info);
		} else {
			Logger.warn("ActionLauncher", "[launcher] ==null");
		}		
	}
	
	@Override
	public final void onFlashInfo(Context context, FlashInfo info) {
		Logger.debug("ActionLauncher", "[launcher]  info=" + info);
		
		if (info != null) {
			// Save guid
			if ("com.garbelix.flash.action.MAIN".equals(info.actionName)) {
				// Only launches with the app's own MAIN action overwrite QB_GUID, which
				// AppEngine.init reads back as the guid.
				ConfigStore.putString("QB_GUID", info.guid);
			}
			
			//  check version
			try
			{
				Logger.debug("Frank", "params.getString(\"minver\")=" + info.minver);
				Logger.debug("Frank", "AppInfo.appVersion().substring(1)" + AppInfo.getAppVersion().substring(1));
				// The app version loses its first character before parsing, so a version "V1.5"
				// compares as 1.5 and a minver of "1.6" marks the client as too old; a parse
				// failure lands in the catch and the launch carries on as if the check passed.
				if (info.minver != null && Float.parseFloat(info.minver) > Float.parseFloat(AppInfo.getAppVersion().substring(1)))
				{
					// Only the two MAIN actions stop here, one with a toast and a return to the
					// browser, the other with an update question; any other action continues even
					// with an old client.
					if ("com.garbelix.flash.action.MAIN".equals(info.actionName))
					{
						Toast.makeText(AppEngine.getInstance().getContext(), "客户端版本过低，\n请更新后使用", Toast.LENGTH_LONG).show();
						AppEngine.getInstance().bringBrowserToFront();
					    return;
					} else if ("android.intent.action.MAIN".equals(info.actionName))						
					{
						DialogHelper.showTextDialog(context, "是", "否", "客户端版本过低，是否立即更新？", new UpdateConfirmCallback(this, context));
						return;
					}
				}
					
			}catch(Exception e)
			{
				Logger.error("ActionLauncher", e.toString());
			}
			
			DownloadManager dlm = (DownloadManager) AppEngine.getInstance().getComponent((byte) 6);
			// Decided from the flash URL, its mainver and the private cache path derived from that
			// URL.
			boolean isNeedDownload = FlashTrack.isNeedDownloadSwf(info.flashUrl,
					                                         info.mainver,
					                                         UrlUtils.getPrivateCachePath(info.flashUrl));
			Logger.debug("ActionLauncher", "[isNeedDownload]: need=" + isNeedDownload + " flashInfo=" + info);

			if (isNeedDownload) {
				if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
						.containsType((byte) 2)) {
					// A type-2 entry for this game is already in the stack, so nothing new is
					// started.
					if (isSameGame(info.flashUrl, dlm.getLastFlashInfo())) {
						return;
					}
					else // not same game
					{
						dlm.getLastFlashInfo();
						dlm.cancelTask(Integer.valueOf(FlashInfo.parseGameIdFromUrl(dlm.getLastFlashInfo().flashUrl)).intValue());
						((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
							.finishByType((byte) 2);
					}
				}
				
				// Any type-99 entry is finished before the download starts, whichever game it
				// shows.
				if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
				    .containsType((byte) 99))
				{
					((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
					    .finishByType((byte) 99);				
				}
				
				launchDownload(context, info);
			} else {								
				// A type-2 entry is dropped only while a task is ongoing and the interaction count
				// equals STATE_READY.
				if(dlm.isOngoingTask() && dlm.getInteractionCount() == DownloadManager.STATE_READY)
				{
					if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
						.containsType((byte) 2)) {
						((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
						.finishByType((byte) 2);
					}
				}
				
				// When the interaction count equals STATE_IDLE, the floating window stops
				// monitoring and is sent message 10.
				if (dlm.getInteractionCount() == DownloadManager.STATE_IDLE) {
				    FloatWinManager floatWinMgr = ((FloatWinManager)AppEngine.getInstance().getComponent((byte) 9));
				    floatWinMgr.stopMonitoring();
				    floatWinMgr.sendMessage(10);
				}
				
				if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
						.containsType((byte) 99)) 
				{
					// The check uses the info field, but the player is relaunched with the new
					// info argument, which shadows that field here.
					if (isSameGame(info.flashUrl, this.info)) {
						launchPlayer(context, info);
						return; 
					}
					else // not same game
					{
						((ActivityStack)AppEngine.getInstance().getComponent((byte) 10)).finishByType((byte) 99);
					}				
				}
				
				// Build.VERSION.SDK is a string; if parsing fails sysCode stays 0, which is below
				// FROYO and so picks DownloadActivity.
				int sysCode = 0;
				try
				{
					sysCode = Integer.parseInt(Build.VERSION.SDK);
				}catch(Exception e){
					e.printStackTrace();
				}
				
				if(sysCode < Build.VERSION_CODES.FROYO)
					ActivityLauncher.startFlashActivity(context, info, DownloadActivity.class);
				else
					ActivityLauncher.startFlashActivity(context, info, PlayerActivity.class);
			}
		} else {
			Logger.warn("ActionLauncher", "[launcher] info==null");
		}
	}
	
	@Override
	public final void onFlashInfoReceived(FlashInfo info)
	{
		this.info = info;
		Logger.verbose("ActionLauncher", "[setInfo] info=" + this.info);
	}

	/**
	 * Two tests: an identical flash URL, or equal game ids found in the info's fastLinkUrl and in
	 * url. A null url or info gives false, and so does any exception thrown while finding or
	 * comparing the ids, such as a null id.
	 */
	private static boolean isSameGame(String url, FlashInfo info) {
		Logger.debug("ActionLauncher", "[isSame] url=" + url + " FlashInfo=" + info);
		
		boolean same = false;
		
		if (url != null && info != null) {
			Logger.debug("ActionLauncher", "[isSame] info.flashUrl=" + info.flashUrl);
			if (url.equals(info.flashUrl)) {
				same = true;
			} else {
				try {
					Logger.debug("ActionLauncher", "[isSame] info.fastLinkUrl=" + info.fastLinkUrl);
					String infoGameId = CodecUtils.findGameId(info.fastLinkUrl);
					String urlGameId = CodecUtils.findGameId(url);
					if (infoGameId.equals(urlGameId)) {
						same = true;
					}
				} catch (Exception e) {
					Logger.warn("ActionLauncher", "[isSame] message=" + e.getMessage());
				}
			}
		}
		
		return same;
	}

	/**
	 * Uses the no-history start, unlike launchDownload, which uses the plain startFlashActivity.
	 */
	private static void launchPlayer(Context context, FlashInfo info) {
		ActivityLauncher.startFlashActivityNoHistory(context, info, PlayerActivity.class);
	}

	private static void launchDownload(Context context, FlashInfo info) {
		ActivityLauncher.startFlashActivity(context, info, DownloadActivity.class);
	}
}
