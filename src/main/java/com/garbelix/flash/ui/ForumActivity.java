/*
 * Shows a forum page inside an embedded web view, with a loading overlay and a toolbar. initViews
 * reads the forum URL from the intent, appends the engine's session id and loads it in a
 * ForumWebView driven by a ForumWebViewClient while the overlay's frame animation plays. The
 * static hideLauncher stops that animation and hides the overlay, so it relies on initViews having
 * set loadingAnim and launcherView first. onClick maps the toolbar buttons to history navigation,
 * reload, closing the page, or opening the same URL in an external viewer.
 */
package com.garbelix.flash.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.base.BaseActivity;

public class ForumActivity extends BaseActivity implements View.OnClickListener{
	View launcherView;
	private ForumWebView webView;
	private TextView msgView;
	private String url;
	AnimationDrawable loadingAnim;
	private ForumWebViewClient webViewClient;
	private TextView titleView;
	
	@Override
	public final byte getPageType() {
		// Page-type code for this screen; the other screens here return 7, 0 and 9.
		return 10;
	}

	@Override
	public final void initViews() {
		setContentView(R.layout.game_forum);
		// Requires the launching intent to carry extras with a forumUrl string.
		url = getIntent().getExtras().getString("forumUrl");
		// The session id is appended as another query parameter, so the URL is expected to already
		// contain a query, e.g. "…?fid=1" becomes "…?fid=1&sid=<sid>".
		url += "&sid="+AppEngine.getInstance().getSid();
		launcherView = findViewById(R.id.forum_launcher);
		ImageView loading = (ImageView)launcherView.findViewById(R.id.circle);
		loadingAnim = (AnimationDrawable)loading.getBackground();
		// Starting an AnimationDrawable before the view is attached to a window has no effect, so
		// the start is posted to run after layout.
		launcherView.post(new Runnable() {
			@Override
			public void run() {
				loadingAnim.start();
			}
		});
		msgView = (TextView)launcherView.findViewById(R.id.forum_msg);
		LinearLayout webContainer = (LinearLayout)findViewById(R.id.forum_webview);
		webView = new ForumWebView(this);
		
		webViewClient = new ForumWebViewClient(this, (byte) 0);
		webView.setWebViewClient(webViewClient);
		webView.loadUrl(url);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		webContainer.addView(webView,lp);
		launcherView.setVisibility(View.VISIBLE);
		msgView.setText("正在跳转网页......");
		// Once the overlay is made visible, stop followed by start restarts the animation from its
		// first frame.
		launcherView.post(new Runnable() {
			@Override
			public void run() {
				loadingAnim.stop();
				loadingAnim.start();
			}
		});
		findViewById(R.id.menu_back).setOnClickListener(this);
		findViewById(R.id.menu_refresh).setOnClickListener(this);
		findViewById(R.id.menu_forward).setOnClickListener(this);
		findViewById(R.id.webview_back).setOnClickListener(this);
		findViewById(R.id.menu_jump).setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.webview_title);
		// The title is replaced with the feedback string only for this one forum address; every
		// other URL keeps the layout's default title.
		if(url.contains("http://wap.forum.example/g/s?aid=wapsupport&fid=732")) {
			titleView.setText(getResources().getString(R.string.feedback));
		} 
	
		
	}

	// Stops the loading animation and hides the launcher overlay.
	static void hideLauncher(ForumActivity activity) {
		activity.loadingAnim.stop();
		activity.launcherView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.webview_back:
			finish();
			break;
		case R.id.menu_back:
			// The guards make back and forward do nothing when there is no history in that
			// direction.
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.menu_forward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.menu_refresh:
			webView.reload();
			break;
		case R.id.menu_jump:
			// Hands the full URL, including the appended sid, to whatever app handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
}
