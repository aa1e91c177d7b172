/*
 * Shows a splash screen with a spinning animation while a game is started through NetworkManager.
 * initViews reads the action, play URL, session id and game id from the intent. It derives a
 * numeric game id and an optional g_from value, then calls play with a LoadingCallback. As a
 * BrowserListener it then receives callbacks: loading swaps in the login background and hides the
 * spinner, install marks the page so the next onResume closes it, and open closes it at once. Any
 * failure while reading or parsing the game id also closes the page.
 */
package com.garbelix.flash.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.gamezone.BrowserListener;

/**
 * 加载页面，加载过程的启动界面
 */
public class LoadingActivity extends  BaseActivity implements BrowserListener{
	
	private String sid;
	String action;
	String playUrl;
	int gameId;
	/**
	 * Set by onBrowserInstall and cleared by onBrowserOpen; onResume finishes the activity
	 * whenever it is true.
	 */
	private boolean installFinished = false;
	
	boolean backPressed = false;
	Handler handler = new LoadingHandler(this);
	
	@Override
	public final byte getPageType()
	{
		return 7;
	}
	@Override
	public final void onBrowserLoading() {
		// launcherView and mainLayout are the same view, looked up twice by the same id.
		View launcherView = findViewById(R.id.loading_play_main);
		ImageView loading = (ImageView)launcherView.findViewById(R.id.circle);
		AnimationDrawable loadingAnim = (AnimationDrawable)loading.getBackground();
		TextView msg = (TextView)launcherView.findViewById(R.id.loading);
		launcherView.post(new HideLoadingRunnable(this, loadingAnim, msg));
		LinearLayout mainLayout = (LinearLayout)findViewById(R.id.loading_play_main);
		mainLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_bg));
	}


	@Override
	public final void onBrowserInstall() {
		installFinished = true;
	}

	@Override
	public final void onBrowserOpen() {
		installFinished = false;
		finish();
	}

	@Override
	public final void initViews() {
		setContentView(R.layout.loading_play);
		View launcherView = findViewById(R.id.loading_play_main);
		ImageView loading = (ImageView)launcherView.findViewById(R.id.circle);
		final AnimationDrawable loadingAnim = (AnimationDrawable)loading.getBackground();
		// The start is posted so the animation runs once the view is attached.
		launcherView.post(new StartLoadingAnimRunnable(this, loadingAnim));
		NetworkManager net = (NetworkManager)AppEngine.getInstance().getComponent((byte) 11);
		action = getIntent().getAction();
		playUrl = getIntent().getStringExtra("playUrl");
		sid = getIntent().getStringExtra("sid");
		gameId = getIntent().getIntExtra("gameId", 0);
		try {
			// The game id comes from the first available source: the play URL via
			// CodecUtils.findGameId, then a non-zero gameId extra, then the "param_gameid" extra
			// string. A null or non-numeric result makes parseInt throw, and the catch below
			// closes the page.
			String gameIdText = playUrl != null ? CodecUtils.findGameId(playUrl)
					: gameId != 0 ? String.valueOf(gameId) : getIntent().getExtras().getString("param_gameid");
			// Taken just before the request and handed to LoadingCallback together with this
			// activity.
			long start = System.currentTimeMillis();
			String url = playUrl;
			Logger.debug("CommonUtils", "[find_gfrom] url=" + url);
			// Value of the g_from parameter in the play url, if any
			String gfrom;
			// Example: for "…?id=5&g_from=abc&x=1", rest is "abc&x=1", end is 3 and gfrom is
			// "abc". Without a later '&', the rest of the URL is used.
			if (url != null && url.contains("g_from=")) {
				int index = url.indexOf("g_from=");
				String rest = url.substring("g_from=".length() + index);
				int end = rest.indexOf("&");
				gfrom = rest.substring(0, end == -1 ? rest.length() : end);
			} else {
				gfrom = null;
			}
			// A sid passed in the intent takes precedence over the engine's own session id.
			net.play(Integer.parseInt(gameIdText), new LoadingCallback(this, start), gfrom,
					sid == null ? AppEngine.getInstance().getSid() : sid);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.warn("Tiny", "url parse failed!!!!");
			finish();
		}
	}

	@Override
	public void onResume() {
		Logger.debug("LoadingActivity", "onResume hasInstallApk:" + installFinished);
		super.onResume();
		// Handles returning here after an install: the loading screen is no longer needed.
		if (installFinished) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.debug("LoadingActivity", "onKeyDown keyCode:" + keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backPressed = true;
			// Back exits the whole app only when the ActivityStack component reports isOnlyType
			// for type 7, this page's own type. In every case the key is still passed on to super.
			if (((ActivityStack)AppEngine.getInstance().getComponent((byte) 10))
					.isOnlyType((byte) 7)) {
				AppEngine.getInstance().exitApp();
			}
		} 
		return super.onKeyDown(keyCode, event);
	}
}
