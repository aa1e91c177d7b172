/*
 * Item-click listener for a GameListPage's list that writes the clicked view to the debug log.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.View;
import android.widget.AdapterView;

import com.garbelix.flash.cache.Logger;

final class ListItemClickListener implements AdapterView.OnItemClickListener {
	final GameListPage owner;
		
	ListItemClickListener(GameListPage page) {
		owner = page;
	}

	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Logger.debug("ListPage", "" + view);
	}
}
