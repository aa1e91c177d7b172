/*
 * Shows one category's game list. The title comes from the listTitle extra, and a GameListPage for
 * LIST_GAME_TYPE and listId fills the container at full size.
 */
package com.garbelix.flash.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.gamezone.GameListPage;

/**
 * 分类游戏列表。extras: listId (分类的子类型id), listTitle (分类名称)。
 */
public class SublistActivity extends BaseActivity {
	/**
	 * 分类列表的游戏类型(iType)
	 */
	private static final String LIST_GAME_TYPE = "1009";

	private GameListPage listPage;

	/**
	 * The list uses page type 3, which LoginActivity checks to finish this screen after a login
	 * started from it. listId is sent as iSubType.
	 */
	@Override
	public final void initViews() {
		setContentView(R.layout.sublist);
		// Both extras are read as strings; an absent one comes back null and is passed on as is.
		String listId = getIntent().getStringExtra("listId");
		String listTitle = getIntent().getStringExtra("listTitle");

		((TextView) findViewById(R.id.sublist_title)).setText(listTitle);

		// The list gets page type 3, which is distinct from this activity's own type 6.
		listPage = new GameListPage(this, LIST_GAME_TYPE, listId, (byte) 3);
		((LinearLayout) findViewById(R.id.sublist_container)).addView(listPage,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * ActivityStack.findSublistActivity looks for page type 6.
	 */
	@Override
	public final byte getPageType() {
		return 6;
	}
}
