/*
 * Inflates the single-game layout, then wires its GameGrid to the classify and recommend pages
 * that share one page container. The grid is reset to its first page and zero scroll before the
 * pages receive it. The two public methods reach the recommend page's first child, which must be a
 * GameListPage.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garbelix.flash.R;

/**
 * 单机游戏界面
 * 
 */
public final class GameHomeView extends LinearLayout {

	private Context context;// 上下文

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public GameHomeView(Context context) {
		super(context);
		this.context = context;
		//设置布局				
		addView(LayoutInflater.from(this.context).inflate(R.layout.singlegame,
				null), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		// setContext must come before applyHighlightColor and the resets.
		GameGrid gameGrid = (GameGrid) findViewById(R.id.option_menu);
		gameGrid.setContext(this.context);
		gameGrid.applyHighlightColor();
		//重置到第一页
		gameGrid.resetToFirstPage();
		gameGrid.resetScrollX();
		
		FrameLayout pageContainer = (FrameLayout) findViewById(R.id.page_container);
		ClassifyPage classifyPage = (ClassifyPage) pageContainer
				.findViewById(R.id.classify_page);
		// Both pages get the same grid instance, and the grid gets the container holding them.
		classifyPage.setGameGrid(gameGrid);
		RecommendPage recommendPage = (RecommendPage) pageContainer
				.findViewById(R.id.recommend_page);
		recommendPage.setGameGrid(gameGrid);
		gameGrid.setContainer(pageContainer);
	}

	/**
	 * 切到下载页面刷新列表是否可下载状态
	 */
	public final void refreshRecommendPage() {
		// Calls resetNeedDownloadState, while stopRecommendPage below calls refreshList on the
		// same child.
		RecommendPage recommendPage = (RecommendPage) findViewById(R.id.recommend_page);
		((GameListPage)recommendPage.getChildAt(0)).resetNeedDownloadState();
	}

	/**
	 * 当切换到其他页面时停止下载定时器的通知
	 */
	public final void stopRecommendPage() {
		RecommendPage recommendPage = (RecommendPage) findViewById(R.id.recommend_page);
		((GameListPage)recommendPage.getChildAt(0)).refreshList();
	}
}
