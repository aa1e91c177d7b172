/*
 * Hosts the game zone: a bottom menu and a content area that shows one page at a time. Menu clicks
 * reach onMenuSelected, which swaps in the home, game or more page, building each page once and
 * reusing it. switchAccount caches the sid, drops the home and game pages, and clicks the home tab
 * without counting it. It runs at setup, on new intents, and on resume when the sid changed. Back
 * returns to home; on home, two presses within 4 seconds exit.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.engine.update.GameZoneUpdate;
import com.garbelix.flash.ui.base.BaseActivity;

/**
 * @brief 游戏空间主Activity
 */
public class GameZoneActivity extends BaseActivity {
	private static int pageCounter = 0;
	/**
	 * Time of the press that opened the exit window; it is 0 until the first back press on home.
	 */
	private long firstBackTime;
	private long secondBackTime;
	private LinearLayout contentContainer;
	private GameZoneMenu menu;
	private HomePage indexPage;
	private GameHomeView gamePage;
	private MorePage morePage;
	/**
	 * Holds the sid seen at the last switchAccount; onResume compares against it, so initViews
	 * must have run first.
	 */
	private String cachedSid;
	/**
	 * 游戏空间弹框标识
	 */
	private boolean promptShown = false;

	public final void initViews() {
		setContentView(R.layout.gamezone);
		menu = (GameZoneMenu) findViewById(R.id.gz_menu);
		contentContainer = (LinearLayout) findViewById(R.id.gz_main);
		// menu must be found before this call, which clicks through it.
		switchAccount();

		Logger.info("GameZoneActivity", "come here by the way of check record");
		if (promptShown) {// 避免多次弹出提示框
			Logger.error("GameZoneActivity", "bAlreadyPromptDialog");
		} else {
			Logger.error("GameZoneActivity", "not bAlreadyPromptDialog");
			promptShown = true;
			new GameZoneUpdate(this, "GameZoneActivity").startUpdate();
			// A start of the app sends the day's counters and the reports kept after a failed send.
			StatisticsReporter reporter = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
			reporter.submitPending();
			reporter.submitSavedInfos();
		}
	}

	protected void onResume() {
		super.onResume();

		if (!cachedSid.equals(AppEngine.getInstance().getSid())) {
			switchAccount();
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		switchAccount();
	}

	private void switchAccount() {
		cachedSid = AppEngine.getInstance().getSid();

		Logger.debug("GameZoneActivity", "[switchAccount] cacheSid=" + cachedSid);

		// Home and game pages are rebuilt for the new account; morePage is kept.
		indexPage = null;
		gamePage = null;

		// Clearing the selection first stops the menu ignoring a click on an already selected home
		// tab. disableTracking keeps this programmatic click out of the k19 counter.
		menu.clearSelection();
		menu.disableTracking();
		menu.findViewById(R.id.gamezone_menu_index).performClick();
	}

	protected final void onMenuSelected(View v) {
		// Detached pages keep their state for reuse.
		contentContainer.removeAllViews();
		switch (v.getId()) {
		case R.id.gamezone_menu_index: {
			if (indexPage == null) {
				indexPage = new HomePage(this);
			}
			indexPage.onPause();
			contentContainer.addView(indexPage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			break;
		}
		case R.id.gamezone_menu_game: {
			if (gamePage == null) {
				gamePage = new GameHomeView(this);
			}
			gamePage.stopRecommendPage();
			contentContainer.addView(gamePage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			break;
		}
		case R.id.gamezone_menu_more_layout: {
			if (morePage == null) {
				morePage = new MorePage(this);
			}

			contentContainer.addView(morePage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

			break;
		}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		Logger.debug("GameZoneActivity", "[onKeyDown] keyCode=" + keyCode + " currentPage=" + contentContainer.getChildAt(0));

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// From any other page, back goes to home without counting the click.
			if (contentContainer.getChildAt(0) != indexPage) {
				menu.disableTracking();
				menu.findViewById(R.id.gamezone_menu_index).performClick();
			} else {
				// Example: presses at 0 and 3000 ms exit the app. Presses at 0 and 5000 ms show
				// the toast again and restart the window from 5000.
				if (firstBackTime == 0) {
					firstBackTime = System.currentTimeMillis();
					Toast.makeText(this, R.string.webview_quit, Toast.LENGTH_LONG).show();
				} else {
					secondBackTime = System.currentTimeMillis();
					if (secondBackTime - firstBackTime > 4000) {
						firstBackTime = secondBackTime;
						Toast.makeText(this, R.string.webview_quit, Toast.LENGTH_LONG).show();
					} else {
						finish();
						AppEngine.getInstance();
						AppEngine.exitApp();
					}
				}
			}
		} else {
			processed = super.onKeyDown(keyCode, event);
		}

		return processed;
	}

	public final byte getPageType() {
		return 5;
	}

	/**
	 * Refreshes only the pages built so far.
	 */
	public final void refreshPages() {
		if (indexPage != null) {
			indexPage.onResume();
		}
		if (gamePage != null) {
			gamePage.refreshRecommendPage();
		}
	}

	public final void refreshMenuBadge() {
		menu.updateNewBadge();
	}
}
