/*
 * Handles replies to a play-parameter request made for a row of GameListPage. A changed FlashInfo
 * either starts a download through the page's download manager or, when no swf download is needed,
 * finishes any type-99 activity, launches LoadingActivity with the row's play url and marks the
 * row playable. Error 3 resets download progress and opens the login screen with the row's url;
 * other errors have the handler refresh that row and report a statistics event.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.DataCallback;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.ui.ActivityStack;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.account.LoginActivity;

final class PlayParamCallback implements DataCallback {
	
    final GameListPage page;
    
    PlayParamCallback(GameListPage page) {
        this.page = page;
    }
    
    @Override
    public final void onObject(int gameId, Object output, boolean outputChanged) {

		// When outputChanged is false nothing happens, so the row keeps whatever state it had when
		// the request was made.
		if (outputChanged) {
			FlashInfo flashInfo = (FlashInfo) output;
			int position = ((Integer) page.gameIdToPosition
					.get(gameId)).intValue();
			// The game id stored in FlashInfo is parsed from flashUrl rather than copied from the
			// requested gameId.
			flashInfo.gameId = FlashInfo
					.parseGameIdFromUrl(flashInfo.flashUrl);
			flashInfo.actionName = Intent.ACTION_MAIN;
			((GameInfo) page.gameInfos.get(position)).flashInfo = flashInfo;
			Logger.debug("ListPage",
					"ListPagegetplayparms--gameId:" + gameId);
			if (FlashTrack.isNeedDownloadSwf(
					flashInfo.flashUrl,
					flashInfo.mainver,
					UrlUtils.getPrivateCachePath(flashInfo.flashUrl))) {
				page.downloadManager.startInteraction(
						flashInfo, page.handler);
			} else {
				int gameId2 = ((GameInfo) page.gameInfos
						.get(position)).gameId;
				// This game's task is removed first, and retryDownload then looks again for a
				// downloading task on this page.
				page.downloadManager.removeTask(gameId2);
				page.retryDownload();
				// Component 10 is cast to ActivityStack; any activity of type 99 is finished
				// before LoadingActivity starts.
				if (((ActivityStack) AppEngine
						.getInstance()
						.getComponent(
								(byte) 10))
						.containsType((byte) 99)) {
					((ActivityStack) AppEngine
							.getInstance()
							.getComponent(
									(byte) 10))
							.finishByType((byte) 99);
				}
				Bundle activityparams = new Bundle();
				activityparams
						.putString(
								"playUrl",
								((GameInfo) page.gameInfos
										.get(position)).playUrl);
				ActivityLauncher.startActivityWithAction(
						page.context,
						Intent.ACTION_MAIN, activityparams,
						LoadingActivity.class);
				((GameInfo) page.gameInfos.get(position)).action = 2;
				((GameInfo) page.gameInfos.get(position)).progressText = null;
				Message msg = page.handler
						.obtainMessage(1027);
				page.handler.sendMessage(msg);
				// FlashInfo is saved only in this branch, after launching; resetNeedDownloadState
				// later reads it back by game id.
				page.gameDataManager
						.saveFlashInfo(flashInfo);
			}
		}

	}

	@Override
	public final void onError(int gameId, byte errorCode) {
		Logger.debug("ListPage", "PlayHandler errorCode "
				+ errorCode);
		if (errorCode == 3) {
			// 直接登录去
			page.handler
					.post(new RefreshListRunnable(this));
			int position = ((Integer) page.gameIdToPosition
					.get(gameId)).intValue();
			Bundle activityparams = new Bundle();
			Logger.debug("ListPage", "@dev playUrl="
					+ ((GameInfo) page.gameInfos.get(position)).playUrl);
			activityparams.putString("gamePlayUrl",
					((GameInfo) page.gameInfos.get(position)).playUrl);
			activityparams.putByte("pageType", page.pageType);
			ActivityLauncher.startActivityWithBundle(page.context,
					activityparams, LoginActivity.class);

		} else {
			// 通知界面 刷新游戏item按钮
			Message msg = page.handler.obtainMessage(-1);
			// Message -1 carries the game id in arg1 so the handler can find the row to refresh.
			msg.arg1 = gameId;
			page.handler.sendMessage(msg);
			// 上报统计事件
			page.statistics.reportInfo(4,
					"get param error,error code = " + errorCode,
					String.valueOf(gameId), "");
		}

	}
}
