/*
 * Holds one GameListPage that fills the page, built with fixed arguments and the category
 * background. setGameGrid hands the grid on to that list.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garbelix.flash.R;

/**
 * @brief 推荐游戏页
 */
public class RecommendPage extends LinearLayout {
	/**
	 * 推荐列表
	 */
	private GameListPage recommendList;

	/**
	 * 游戏
	 */
	private GameGrid gameGrid;

	public RecommendPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		recommendList = new GameListPage(context, "1007", null, (byte) 1);
		recommendList.setBackgroundDrawable(getResources().getDrawable(R.drawable.setting_category_color));

		addView(recommendList, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/**
	 * The list is built in the constructor, so it always exists to receive the same grid
	 * reference.
	 */
	protected final void setGameGrid(GameGrid gameGrid) {
		this.gameGrid = gameGrid;
		recommendList.setGameGrid(this.gameGrid);
	}
}
