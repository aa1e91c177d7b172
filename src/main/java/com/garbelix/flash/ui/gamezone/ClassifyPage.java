/*
 * Shows game categories as a list whose data is the NetworkManager's classifyList, read once in
 * the constructor. Later updates arrive through the page's ClassifyPageHandler, which swaps
 * classifyList and refreshes the adapter. The list view fills the page and uses the category
 * background color.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.engine.config.Observer;

import java.util.List;

/**
 * @brief 游戏动态分类页
 */
public class ClassifyPage extends LinearLayout implements Observer {
	/**
	 * 分类标签
	 */
	final static String[] categoryNames = new String[] { "益智", "娱乐", "休闲", "运动" };

	/**
	 * Created on the constructing thread's looper, so its messages run there. It is initialized
	 * before the constructor body runs, so adapter stays null until the constructor finishes, and
	 * a message handled before then has no adapter to refresh.
	 */
	private Handler handler = new ClassifyPageHandler(this);

	BaseAdapter adapter;

	List classifyList;

	GameGrid gameGrid;

	public ClassifyPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Registers this page as the config listener and takes that component's current classifyList
		// as initial data. ClassifyPageHandler may later replace classifyList.
		NetworkManager nm = (NetworkManager) AppEngine.getInstance().getComponent((byte) 11);

		classifyList = nm.setConfigListener(this).classifyList;

		ListView myListView = new ClassifyListView(this, context);

		adapter = new ClassifyAdapter(this, context);

		myListView.setAdapter(adapter);

		myListView.setDivider(new ColorDrawable(Color.rgb(220, 223, 225)));
		myListView.setDividerHeight(1);
		// A transparent cache color hint keeps the background drawable visible while the list
		// scrolls.
		myListView.setCacheColorHint(Color.TRANSPARENT);
		
		myListView.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_category_color));
		
		addView(myListView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	protected final void setGameGrid(GameGrid gameGrid) {
		this.gameGrid = gameGrid;
	}
}
