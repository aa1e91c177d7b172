/*
 * Loads the next page of a GameListPage when the scroll state changes while the list's last row is
 * in view. onScroll only records whether the bottom is visible. onScrollStateChanged acts on that
 * record, shows the loading footer and calls loadPage.
 */
package com.garbelix.flash.ui.gamezone;

import android.widget.AbsListView;

import com.garbelix.flash.cache.Logger;

final class LoadMoreScrollListener implements AbsListView.OnScrollListener {
	final GameListPage page;
	/**
	 * True while the last row is visible. For example, first 7 plus 3 visible equals total 10.
	 */
	boolean refreshFoot;

	LoadMoreScrollListener(GameListPage page) {
		this.page = page;
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {

		page.scrollState = scrollState;
		Logger.debug("ListPage", "onScrollStateChanged, mScrollState = "
				+ page.scrollState);
		Logger.debug("ListPage", "onScrollStateChanged, isRefreshFoot = "
				+ refreshFoot);
		Logger.debug("ListPage", "onScrollStateChanged, isLoading = "
				+ page.loading);
		Logger.debug("ListPage", "onScrollStateChanged, noGameFlag = "
				+ page.loadFailed);

		// loading must be false to start a load and is set true before loadPage. Further
		// scroll-state changes during the load therefore add no second footer.
		if (refreshFoot && !page.loading && !page.loadFailed) {
			page.listView.addFooterView(page.loadingView);
			// Jumps to the last data row so the newly added footer sits just below it.
			page.listView.setSelection(page.adapter.getCount() - 1);
			page.loading = true;
			page.loadPage();
		}
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// A report with zero items leaves the flag as it was.
		if (totalItemCount != 0) {
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				refreshFoot = true;
			} else {
				refreshFoot = false;
			}
		}
	}
}
