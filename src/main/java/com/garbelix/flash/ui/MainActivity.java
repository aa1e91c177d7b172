/*
 * Serves as an invisible entry point that routes each launch by intent action and then always
 * finishes. initViews first creates a home-screen shortcut when the stored version check reports a
 * change, then records the screen size and status-bar height in PhoneInfo. MAIN is handed to the
 * engine launcher. Flash shortcut and notification actions extract a game id from a URL, while H5
 * actions pass their gameId extra through. Both start CallBrowserActivity with gameId and g_from
 * "0C0". Unknown actions start nothing, and exceptions are only logged.
 */
package com.garbelix.flash.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.shortcut.ShortcutHelper;
import com.garbelix.flash.ui.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 根据action，不同的打开方式进入到不同的Activity
 */
public class MainActivity extends BaseActivity{
	@Override
	public final void initViews() {
		// The shortcut is created only when checkVersionChanged reports a change for the
		// "version_code" key.
		if (AppEngine.getInstance().checkVersionChanged("version_code")) {
			ShortcutHelper.createShortcut(this);
		}
		try {
			String action = getIntent().getAction();
			Logger.debug("IMainActivity", "action="+action);
			// "window" is the literal value of Context.WINDOW_SERVICE.
			WindowManager wm = (WindowManager) getSystemService("window");
			PhoneInfo.setScreenSize(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
			PhoneInfo.loadStatusBarHeight(MainActivity.this);

			if("com.garbelix.flash.action.MAIN".equals(action)){
				AppEngine.getInstance().getLauncher().onIntentResult(MainActivity.this, 
						"com.garbelix.flash.action.MAIN",getIntent());
				
			} else if ("com.garbelix.flash.action.SHORTCUT".equals(action) || "com.garbelix.flash.action.FLASH_SHORTCUT".equals(action)
					|| "com.garbelix.flash.action.NOTIFICATION_FLASHGAME".equals(action)) {
				String fastLinkUrl;
				// FLASH_SHORTCUT carries its URL as the intent data; the other two actions carry
				// it in a "playURL" extra. A missing data URI throws, which the catch below logs
				// before finishing.
				if (!"com.garbelix.flash.action.FLASH_SHORTCUT".equals(action)) {
 				    fastLinkUrl = getIntent().getStringExtra("playURL");
				} else {
					fastLinkUrl = getIntent().getData().toString();
				}
				Logger.debug("IMainActivity", "fastLinkUrl="+fastLinkUrl);
				Bundle bundle = new Bundle();
				// Yields 0 when the URL has no usable game id, and 0 is passed on unchanged.
				int gameId = parseGameId(fastLinkUrl);
				bundle.putInt("gameId", gameId);
				bundle.putString("g_from", "0C0");
				ActivityLauncher.startActivityWithAction(MainActivity.this, action, bundle, CallBrowserActivity.class);
			} else if("com.garbelix.flash.action.SHORTCUT_H5".equals(action) || "com.garbelix.flash.action.NOTIFICATION_H5GAME".equals(action)){
				Bundle bundle = new Bundle();
				bundle.putInt("gameId", getIntent().getIntExtra("gameId", 0));
				bundle.putString("g_from", "0C0");
				ActivityLauncher.startActivityWithAction(MainActivity.this, action, bundle, CallBrowserActivity.class);
			} 

		} catch (Exception e) {
			Logger.warn("IMainActivity", "something error and message="+e.getMessage());
		}
		// Reached on every path, including after an exception, so this activity never stays on
		// screen.
		finish();

	}

	/**
	 * Returns the number after the first case-insensitive "gameId=" in the link, or 0 for null,
	 * empty, no match, or digits too long for an int. Example: "a=1&GAMEID=123&b=2" matches
	 * "GAMEID=123"; substring(7) drops the seven characters of "gameId=" and gives 123.
	 */
	private static int parseGameId(String fastlink) {
		int flashgameId = 0;
		Logger.debug("IMainActivity", "fastlink="+fastlink);
		if (fastlink != null && fastlink.length() != 0) {
			try {
				Pattern pattern = Pattern.compile("gameId=[0-9]+", Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(fastlink);
				Logger.debug("IMainActivity", "fastLinkUrl = " + fastlink);
				if (matcher.find()) {
					flashgameId = Integer.parseInt(matcher.group()
							.substring(7));
					Logger.debug("IMainActivity", "gameId = " + flashgameId);
				}
			} catch (Exception e) {
				Logger.error("IMainActivity", "parse flashgame shortcut error,fastLinkUrl = "
						+ fastlink);
				e.printStackTrace();
			}
		}
		return flashgameId;
	}

	@Override
	public final byte getPageType() {
		return 0;
	}

}
