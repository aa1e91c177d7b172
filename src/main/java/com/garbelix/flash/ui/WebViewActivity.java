/*
 * Hosts the game portal in a QbWebView and drives the surrounding UI: a loading overlay with
 * animated text, a thin progress bar, a main menu overlay and back-key navigation. initViews
 * builds the views, reads an error page template from assets and routes the launch intent to a
 * URL. QbWebView then reports back through WebViewCallback, and the activity tracks pageLoaded,
 * the progress level and error pages. Deferred work goes through WebViewHandler,
 * WebViewStartRunnable and WebViewCacheTask, which use the package-visible fields. File chooser
 * results return through onActivityResult to the stored upload callback.
 */
package com.garbelix.flash.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.AssetUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.location.LocationManager;
import com.garbelix.flash.engine.webview.QbWebView;
import com.garbelix.flash.engine.webview.WebViewCallback;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.base.MainMenu;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewActivity extends BaseActivity implements View.OnTouchListener, WebViewCallback {

	/**
	 * Read and cleared in onPageFinished: when true, the next finished page posts message 1 and
	 * puts the web view back on the default cache mode.
	 */
	boolean cacheClearPending;

	/**
	 * True from onPageFinished until the next onPageStarted; back and click handling use it to
	 * decide between stopping, going back or exiting.
	 */
	boolean pageLoaded;

	Handler handler = new WebViewHandler(this);

	TextView loadingText;

	View loadingView;

	AnimationDrawable loadingAnimation;

	QbWebView webView;

	private View progressView;

	private Drawable progressDrawable;

	private MainMenu mainMenu;

	/**
	 * Time of the first back press in the current exit sequence; 0 means no press has been
	 * recorded yet.
	 */
	private long lastBackTime;

	private long currentBackTime;

	/**
	 * Error page template from assets; its ${errorDesc}, ${errorNo} and ${errorCause} placeholders
	 * are filled in for each load error.
	 */
	private String errorHtml;

	/**
	 * True only while initViews runs, so an intent handled during creation can be told apart from
	 * one that arrives through onNewIntent.
	 */
	private boolean initializing;

	/**
	 * Pending file chooser callback, used and cleared by the next onActivityResult with request
	 * code 1.
	 */
	private ValueCallback uploadCallback = null;

	/**
	 * Static, so the last chosen file URI is shared across instances and readable through
	 * getFileUri until it is cleared.
	 */
	private static Uri fileUri = null;

	/**
	 * 创建并初始化页面
	 */
	@Override
	public final void initViews() {
		super.setContentView(R.layout.webview);

		// Created here so that onResume and onPause can call getInstance to start and stop cookie
		// syncing.
		CookieSyncManager.createInstance(this);

		// 加载错误页
		BufferedReader br = null;
		try {
			// Lines are joined with no line breaks; if reading fails, only a warning is logged and
			// errorHtml keeps its previous value.
			InputStream is = AssetUtils.openAssetStream(this, "error.html");
			br = new BufferedReader(new InputStreamReader(is, "utf-8"));
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			this.errorHtml = sb.toString();
		} catch (Exception e) {
			Logger.warn("WebViewActivity", "[loadErrorData] exception=" + e.getMessage());
		} finally {
			try {
				br.close();
			} catch (Exception ex) {
				Logger.warn("WebViewActivity", "[loadErrorData] exception=" + ex.getMessage());
			}
		}

		// Set before handleIntent so the launch intent counts as an initial start, and cleared at
		// the end of this method.
		initializing = true;

		// 网页容器
		LinearLayout webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
		webView = new QbWebView(this, this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webviewLayout.addView(webView);
		webView.setOnTouchListener(this);

		// 主菜单
		mainMenu = new MainMenu(this);
		FrameLayout menuLayout = (FrameLayout) findViewById(R.id.webview_menu);
		menuLayout.addView(mainMenu);

		// 进度条
		progressView = findViewById(R.id.webview_browser_progress);
		LayerDrawable ld = (LayerDrawable) progressView.getBackground();
		// Layer 1 of the progress background is the drawable whose level onProgressChanged moves;
		// it starts at level 1, and the bar stays hidden until a page starts.
		progressDrawable = ld.getDrawable(1);
		if (null != progressDrawable) {
			Rect bounds = progressDrawable.getBounds();
			bounds.left = 0;
			// Before layout the width can still be 0; onProgressChanged recomputes the bounds on
			// every update.
			bounds.right = progressView.getWidth();
			progressDrawable.setBounds(bounds);
			progressDrawable.setLevel(1);
		}
		progressView.setVisibility(View.GONE);

		Intent i = this.getIntent();
		// The intent is handled only after the web view exists, because every branch loads a URL
		// into it.
		handleIntent(i);

		Logger.debug("WebViewActivity", "----showLoading----");
		// 自定义加载界面
		// 加载动画
		loadingView = findViewById(R.id.webview_loading);
		ImageView loadingImage = (ImageView) findViewById(R.id.loading_point);
		loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
		loadingText = (TextView) findViewById(R.id.loading_text);
		loadingView.setVisibility(View.VISIBLE);
		// Queued on the loading view so WebViewStartRunnable runs later on the UI thread, after
		// the current setup finishes.
		loadingView.post(new WebViewStartRunnable(this));
		Timer timer = new Timer();
		String[] loadingTexts = getResources().getStringArray(R.array.default_loading_text);
		int length = loadingTexts.length;
		List<Integer> itemIndexHistory = new ArrayList<Integer>();
		// Schedules WebViewCacheTask once, 3000 ms from now, and hands it the timer, the text
		// count, the texts and an empty index history list.
		timer.schedule(new WebViewCacheTask(this, timer, length, itemIndexHistory,
				loadingTexts), 3000L);

		initializing = false;
		Logger.debug("WebViewActivity", "----onCreate----");
	}

	@Override
	protected void onNewIntent(Intent i) {
		super.onNewIntent(i);
		handleIntent(i);
	}

	/**
	 * Picks one URL by priority: jumpUrl loads as it is; openUrl starts a game, with urlVars
	 * appended unless the method is POST; playUrl from a shortcut gets its sid and g_from
	 * rewritten before the game starts. With no usable extra, the portal index loads. Only http
	 * and https values count.
	 */
	private void handleIntent(Intent i) {
		Bundle extras = i.getExtras();
		if (extras != null) {
			Logger.debug("WebViewActivity", "[onStart] mBundle=" + extras);
			String jumpUrl = extras.getString("jumpUrl");
			if (isWebUrl(jumpUrl)) {
				webView.loadUrl(jumpUrl);
				return;
			}

			String openUrl = extras.getString("openUrl");
			if (isWebUrl(openUrl)) {
				String method = extras.getString("method");
				String target = extras.getString("target");
				String urlVars = extras.getString("urlVars");
				String action = i.getAction() == null ? Intent.ACTION_MAIN : i.getAction();
				Logger.debug("WebViewActivity", "----openUrl----url=" + openUrl);
				Logger.debug("WebViewActivity", "----openUrl----method=" + method);
				Logger.debug("WebViewActivity", "----openUrl----target=" + target);
				Logger.debug("WebViewActivity", "----openUrl----urlVars=" + urlVars);
				Logger.debug("WebViewActivity", "----openUrl----action=" + action);
				if (null == urlVars) {
					// initStartGame holds only during initViews and only when the URL carries the
					// &fpmod=mrfpinternal marker.
					boolean initStartGame = initializing && openUrl.contains("&fpmod=mrfpinternal");
					webView.startGame(action, openUrl, initStartGame);
				} else if ("POST".equalsIgnoreCase(method)) {
					Logger.debug("WebViewActivity", "[handlerIntent] openUrl post");
				} else {
					// Example: openUrl a?x=1 with urlVars y=2 becomes a?x=1&y=2; a URL with no
					// query gets ?y=2.
					String appender = openUrl.contains("?") ? "&" : "?";
					boolean initStartGame = initializing && openUrl.contains("&fpmod=mrfpinternal");
					webView.startGame(action, openUrl + appender + urlVars, initStartGame);
				}
				return;
			}

			// 快捷方式直接游戏
			String jumpToGameUrl = extras.getString("playUrl");
			if (isWebUrl(jumpToGameUrl)) {
				String action = i.getAction();
				// The current sid cookie from the web view's cookie store stands in for whatever
				// sid the shortcut saved.
				String sid = QbWebView.getCookieValue("sid");

				Logger.debug("Zorvan", "run shortCut with sid=" + sid);
				final Pattern sidRegex = Pattern.compile("sid=[^&]*");
				final Matcher sidMatcher = sidRegex.matcher(jumpToGameUrl);
				if (sidMatcher.find()) {
					if (null == sid) {
						Logger.info("Zorvan", "run shortCut without sid");
						// Only the text of the first sid= match is looked up, and every occurrence
						// of that text is replaced; with no cookie it becomes sid=00.
						jumpToGameUrl = jumpToGameUrl.replace(sidMatcher.group(), "sid=00");
					} else {
						Logger.info("Zorvan", "run shortCut with sid");
						jumpToGameUrl = jumpToGameUrl.replace(sidMatcher.group(), sid);
					}
				}

				final Pattern gFromRegex = Pattern.compile("g_from=[^&]*");
				final Matcher gFromMatcher = gFromRegex.matcher(jumpToGameUrl);
				if (gFromMatcher.find()) {
					// Example: a URL ending in &g_from=X ends in &g_from=0C0 instead; a URL
					// without g_from gets &g_from=0C0 appended.
					jumpToGameUrl = jumpToGameUrl.replace(gFromMatcher.group(0), "g_from=0C0");
				} else {
					jumpToGameUrl += "&g_from=0C0";
				}

				// Shortcut launches pass initializing directly, with no check for the URL marker.
				webView.startGame(action, jumpToGameUrl, initializing);
				return;
			}
		}

		// Release strings that start with 1 get the legacy index; all others get the HTML5 index.
		if (Build.VERSION.RELEASE.startsWith("1")) {
			webView.loadUrl("http://legacy.games.example/index?g_from=0B0");
		} else {
			webView.loadUrl("http://html5.games.example/index?g_ut=3&g_from=0B0");
		}
	}

	/**
	 * Null, relative or non-HTTP URLs have no http or https scheme and return false.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Draws an index in [0, max) and retries recursively until it finds one not yet in
	 * itemIndexHistory, then records it there. Example: max 3 with history [0, 2] can only return
	 * 1. The list belongs to the caller, so repeated calls use up the indices.
	 */
	final int pickRandomIndex(int max, List<Integer> itemIndexHistory) {
		Integer index = (int) (Math.random() * max);
		if (itemIndexHistory.contains(index)) {
			return pickRandomIndex(max, itemIndexHistory);
		}
		itemIndexHistory.add(index);
		return index;
	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
		Logger.debug("WebViewActivity", "----onActivityPause----");
	}

	@Override
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
		handler.sendEmptyMessage(5);
		Logger.debug("WebViewActivity", "----onResume----");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The component fetched with id 3 is cast to LocationManager, and location updates stop
		// when this activity is destroyed.
		LocationManager lm = (LocationManager) AppEngine.getInstance().getComponent((byte) 3);
		lm.stopLocation();
	}

	/**
	 * Loads the portal index first. It then stops the load if a page was still loading; otherwise
	 * it steps back unless the page is the index, there is no history, or the page is about:blank
	 * with fewer than two steps back.
	 */
	public void onClick(View v) {
		if (this.webView != null) {
			if (Build.VERSION.RELEASE.startsWith("1")) {
				webView.loadUrl("http://legacy.games.example/index?g_from=0B0");
			} else {
				webView.loadUrl("http://html5.games.example/index?g_ut=3&g_from=0B0");
			}
			if (!pageLoaded) {
				webView.stopLoading();
			} else if (!this.isIndexPage() && webView.canGoBack()
					&& (!webView.getUrl().equals("about:blank") || webView.canGoBackOrForward(-2))) {
				webView.goBack();
			}
		}
	}

	/**
	 * An about:blank page is judged by the stored home URL instead of the current URL. The legacy
	 * index always counts. The HTML5 index counts unless it has an svt value other than index or a
	 * view value other than recommend; for example, svt=index counts and view=detail does not.
	 */
	private boolean isIndexPage() {
		if (this.webView != null && this.webView.getUrl() != null) {
			Logger.debug("Zorvan", "[isIndex]mWebView.getUrl()=" + this.webView.getUrl());
			if (webView.getUrl().startsWith("http://legacy.games.example/index")
					|| (webView.getUrl().equals("about:blank") && QbWebView.getHomeUrl()
							.startsWith("http://legacy.games.example/index"))) {
				return true;
			} else if (webView.getUrl().startsWith("http://html5.games.example/index")
					|| (webView.getUrl().equals("about:blank") && QbWebView.getHomeUrl()
							.startsWith("http://html5.games.example/index"))) {
				if ((webView.getUrl().contains("svt=") && !webView.getUrl().contains("svt=index"))
						|| (webView.getUrl().equals("about:blank") && QbWebView
								.getHomeUrl().contains("svt=") && !QbWebView.getHomeUrl().contains(
								"svt=index"))) {
					return false;
				} else if ((webView.getUrl().contains("view=") && !webView.getUrl().contains(
						"view=recommend"))
						|| (webView.getUrl().equals("about:blank") && QbWebView
								.getHomeUrl().contains("view=") && !QbWebView.getHomeUrl().contains(
								"view=recommend"))) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * The first press records the time and shows a toast. A second press within 4000 ms finishes
	 * the activity and exits the app, and a later one starts a new window. Example: presses at 0
	 * and 3000 ms exit; presses at 0 and 5000 ms only show the toast again.
	 */
	private void exitOnDoubleBack() {
		if (this.lastBackTime == 0L) {
			this.lastBackTime = System.currentTimeMillis();
			Toast.makeText(this, R.string.webview_quit, Toast.LENGTH_LONG).show();
		} else {
			this.currentBackTime = System.currentTimeMillis();
			if (this.currentBackTime - this.lastBackTime > 4000L) {
				this.lastBackTime = this.currentBackTime;
				Toast.makeText(this, R.string.webview_quit, Toast.LENGTH_LONG).show();
			} else {
				this.finish();
				AppEngine.getInstance().exitApp();
			}
		}
	}

	@Override
	public final void onPageFinished() {
		Logger.info("WebViewActivity", "----onLoadingFinish----");
		// The more icon serves as a shared lock, so these updates do not interleave with the ones
		// in onPageStarted.
		synchronized (mainMenu.getMoreIcon()) {
			pageLoaded = true;
			progressView.setVisibility(View.GONE);
		}
		// A pending cache clear is handled once, after the first page that finishes, and the cache
		// mode then goes back to LOAD_DEFAULT.
		if (cacheClearPending) {
			handler.sendEmptyMessage(1);
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			cacheClearPending = false;
		}
	}

	@Override
	public final void onProgressChanged(int newProgress) {
		Logger.debug("WebViewActivity", "onProgressChanged progress=" + newProgress
				+ " visibility=" + progressView.getVisibility());
		if (null != progressDrawable) {
			// Bounds are recomputed on every update because the view width may have been 0 when
			// initViews set them.
			Rect bounds = progressDrawable.getBounds();
			bounds.left = 0;
			bounds.right = progressView.getWidth();
			progressDrawable.setBounds(bounds);
			// Drawable levels run from 0 to 10000, so progress of 0 to 100 is scaled by 100; 45
			// gives level 4500. At 100 the level resets to 0 and the bar hides.
			progressDrawable.setLevel(newProgress * 100);
			if (newProgress >= 100) {
				progressDrawable.setLevel(0);
				progressView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public final void onPageStarted() {
		Logger.info("WebViewActivity", "----notifyLoadingStart----");
		synchronized (mainMenu.getMoreIcon()) {
			pageLoaded = false;
			progressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onReceivedError(int errorCode, String description, String failingUrl) {
		// The failing URL becomes the home URL, which isIndexPage consults while the error page
		// shows as about:blank.
		QbWebView.setHomeUrl(failingUrl);
		String errorPage = errorHtml.replaceAll("\\$\\{errorDesc\\}", description).replaceAll(
				"\\$\\{errorNo\\}", String.valueOf(errorCode)).replaceAll("\\$\\{errorCause\\}",
				"");
		// A null base URL loads the filled template as an unnamed page: description, numeric code
		// and an empty cause.
		webView.loadDataWithBaseURL(null, errorPage, "text/html", "utf-8", null);
	}

	@Override
	public final byte getPageType() {
		return 1;
	}

	@Override
	public final void onHomeLoaded() {
		finish();
	}

	/**
	 * Back is always consumed. While the loading overlay is showing it exits the app; with the
	 * menu open it closes the menu. On a loaded page with nowhere to go back it uses the
	 * double-press exit, and otherwise it clicks the more icon. Menu toggles the menu and still
	 * falls through to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingView.getVisibility() == View.VISIBLE) {
				this.finish();
				AppEngine.getInstance().exitApp();
			} else if (webView != null && webView.getUrl() != null) {
				Logger.debug("WebViewActivity", "key back and url=" + webView.getUrl());
				if (mainMenu.getMoreView().getVisibility() == View.VISIBLE) {
					mainMenu.setMoreVisible(false);
				} else if (pageLoaded
						&& (isIndexPage()
						|| !webView.canGoBack()
						|| (webView.getUrl().equals("about:blank") && !webView
								.canGoBackOrForward(-2)))) {
					exitOnDoubleBack();
				} else {
					// Back on a page that still has history, or one still loading, is routed
					// through the more icon's click handler.
					mainMenu.getMoreIcon().performClick();
				}
			} else {
				exitOnDoubleBack();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			mainMenu.setMoreVisible(mainMenu.getMoreView().getVisibility() == View.GONE);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 1 with a pending callback is handled; any other result is ignored
		// here.
		if (requestCode == 1 && uploadCallback != null) {
			fileUri = null;
			if (intent != null && (resultCode == Activity.RESULT_OK)) {
				fileUri = intent.getData();
				// A content URI is resolved through the DATA column to a path and turned into a
				// file URI; a file URI is kept, and any other scheme gives null.
				if ("content".equals(fileUri.getScheme())) {
					String[] projection = { MediaStore.Audio.AudioColumns.DATA };
					Cursor cursor = this.managedQuery(fileUri, projection, null, null, null);
					if (cursor != null) {
						try {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
							cursor.moveToFirst();
							String audio_path = cursor.getString(column_index);
							fileUri = Uri.fromFile(new File(audio_path));
						} catch (Exception e) {
							Logger.warn("WebViewActivity", "[onActivityResult] exception="
									+ e.getMessage());
							fileUri = null;
						} finally {
							cursor.close();
						}
					}
				} else if (!"file".equals(fileUri.getScheme())) {
					fileUri = null;
				}
			}
			Logger.debug("Zorvan", "intent.getData()=" + fileUri);

			if (uploadCallback != null) {
				try {
					// onReceiveValue is looked up by reflection with a Uri parameter; if the
					// lookup or the call fails, only a warning is logged.
					Method onReceiveValue = uploadCallback.getClass().getMethod(
							"onReceiveValue", Uri.class);
					onReceiveValue.setAccessible(true);
					onReceiveValue.invoke(uploadCallback, fileUri);
				} catch (Exception e) {
					Logger.warn("Zorvan", "can't get onReceiveValue for ValueCallback<Uri>");
				}
			}
			// Cleared so each chooser result reaches the callback at most once.
			uploadCallback = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mainMenu.getMoreView().getVisibility() == View.VISIBLE) {
			mainMenu.setMoreVisible(false);
		}
		// Returning false lets the web view still handle the touch; the touch only closes an open
		// menu.
		return false;
	}

	public static void clearFileUri() {
		fileUri = null;
	}

	public static Uri getFileUri() {
		return fileUri;
	}

	/**
	 * Stored until the next request-code-1 result in onActivityResult hands it the chosen file.
	 */
	public final void setUploadCallback(ValueCallback uploadCallback) {
		this.uploadCallback = uploadCallback;
	}
}
