/*
 * Footer click for a GameListPage: calls loadPage, logs the list and data counts, adds the loading
 * footer, and switches from the error view back to the list.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.View;

import com.garbelix.flash.cache.Logger;

final class FooterClickListener implements View.OnClickListener {
	final GameListPage owner;

	FooterClickListener(GameListPage page) {
		owner = page;
	}

	public final void onClick(View v) {
		owner.loadPage();

		Logger.debug("ListPage", "myListView.getCount() =  " + owner.listView.getCount());
		Logger.debug("ListPage", "mGameInfoList.size() =  " + owner.gameInfos.size());

		//列表显示loading条
		owner.listView.addFooterView(owner.loadingView, null, false);
		
		owner.errorView.setVisibility(View.GONE);
		owner.listView.setVisibility(View.VISIBLE);
	}

	protected final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
