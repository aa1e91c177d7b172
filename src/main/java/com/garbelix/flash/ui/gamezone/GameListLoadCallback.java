/*
 * Passes game-list loader results to GameListPage by posting messages and runnables to the page's
 * handler, which does the UI work, and picks the error display from the page's pageIndex.
 */
package com.garbelix.flash.ui.gamezone;

import android.os.Message;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.GameListListener;
import com.garbelix.flash.ui.account.LoginActivity;

import java.util.List;

final class GameListLoadCallback implements GameListListener {
	
    final GameListPage page;
    GameListLoadCallback(GameListPage page) {
        this.page = page;
    }

	@Override
	public final void onList(List arrayList) {
		Logger.debug("ListPage", "[onSuccess] infos.size()="
				+ arrayList.size());
		// 获取游戏列表
		Message msg = page.handler.obtainMessage();
		// The loaded list travels as the message object of message 1025, so the handler receives
		// the loader's list object itself.
		msg.what = 1025;
		msg.obj = arrayList;
		page.handler.sendMessage(msg);
	}

	@Override
	public final void onIconLoaded(int gameId) {
		Logger.debug("ListPage", "onImgSuccess gameid = " + gameId);
		// 游戏的图片获取到了重新设置显示
		if (page.adapter.getCount() > 0) {
			Message msg = page.handler.obtainMessage(1029);
			page.handler.sendMessage(msg);
		}
	}
  
	@Override
	public final void onError(byte error) {
		Logger.debug("ListPage", "[onFailed] List errorCode=" + error);
		if (error == 3) {
			ActivityLauncher.startActivity(
					page.context,
					LoginActivity.class);
		} else if (error == 2
				|| error == 1) {
			// On the first page the whole list is replaced by the error view; on later pages the
			// rows already loaded stay and only a toast appears.
			if (page.pageIndex == 0) {
				page.handler.post(new ShowErrorViewRunnable(this));
			} else {
				page.handler.post(new ShowNetworkErrorToast(this));
			}
		} else if (error == 4) {
			page.loadFailed = true;
		}
		// Message 1027 is sent after every branch, including code 3 and codes not matched above.
		Message msg = page.handler.obtainMessage(1027);
		page.handler.sendMessage(msg);
	}
}
