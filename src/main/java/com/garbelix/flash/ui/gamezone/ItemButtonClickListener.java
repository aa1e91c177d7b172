/*
 * Handles a tap on a button inside a game row. When the tap is not ending a grid scroll, it maps
 * the row to its list position and reads that game's id and H5 flag from the page's gameInfos. It
 * then starts CallBrowserActivity with those values. All state it uses (grid, list, gameInfos,
 * handler, context) belongs to the GameListPage it was built with.
 */
package com.garbelix.flash.ui.gamezone;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StorageStatusResolver;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.ui.CallBrowserActivity;

/**
 * Click on a view inside a list row. It opens the game in CallBrowserActivity, or only clears the
 * grid's scroll state when the tap ends a grid scroll.
 */
final class ItemButtonClickListener implements View.OnClickListener {
	final GameListPage page;

	ItemButtonClickListener(GameListPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(View view) {
		try {
			if (this.page.gameGrid != null
					&& this.page.gameGrid.isScrolling()) {
				// While the grid is mid-scroll, the tap only ends the scroll, so lifting a finger
				// after a fling never opens a game.
				this.page.gameGrid.resetScrolling();
			} else {
				// The clicked view's parent is the row. Its list position indexes gameInfos, and
				// subtracting the first visible position gives the child index.
				int position = this.page.listView.getPositionForView((View) view
						.getParent());
				ViewHolder viewHolder = (ViewHolder) this.page.listView
						.getChildAt(
								position - this.page.listView.getFirstVisiblePosition())
						.getTag();
				Logger.debug("ListPage",
						"mViewHolder.name.getText() = " + viewHolder.name.getText() + " " + position);
				// gameInfos must be in the same order as the list rows and hold an entry at this
				// position; otherwise get throws and the catch below drops the tap.
				int gameId = ((GameInfo) this.page.gameInfos.get(position)).gameId;

				String state = (new StorageStatusResolver())
						.resolve(Environment.getExternalStorageState());
				// Any other storage status is shown as a toast, but the launch still goes ahead.
				if ("存储卡可用" != state) {
					this.page.handler.post(new ToastRunnable(this, state));
				}

				// CallBrowserActivity reads these keys; the tests expect gameId, gameIsH5 as an
				// int flag, and g_from.
				Bundle extras = new Bundle();
				extras.putInt("gameId", gameId);
				extras.putInt("gameIsH5", ((GameInfo) this.page.gameInfos.get(position)).isH5Game);
				extras.putString("g_from", "0B0");
				ActivityLauncher.startActivityWithBundle(this.page.context,
						extras, CallBrowserActivity.class);
			}

		} catch (Exception e) {
			// Any failure is only logged, and the click then has no effect.
			Logger.debug("ListPage", e.toString());
		}

	}
}
