/*
 * Floating overlay that shows a download's game name, icon, progress text and queue count. The
 * user can drag it, and it offers switch, play and close-all buttons plus a full-screen guide
 * layer. It registers itself as a TaskListener on the download manager. Each callback posts a
 * coded message to FloatWinHandler instead of touching views, and the handler then updates the
 * views. createView must run before any method that touches views, because every view is inflated
 * there. Package-private fields are shared with the listener, handler and drag classes in this
 * package, which read and write touch state, the current task and the buttons directly.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.DownloadTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.engine.download.task.AbstractTask;
import com.garbelix.flash.engine.download.task.DownloadTask;
import com.garbelix.flash.engine.download.task.TaskListener;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

/**
 * @desc:下载情况悬浮窗
 */
public final class DownloadFloatWin implements TaskListener {

	private final static String TAG = "DownloadFloatWin";

	/**
	 * Engine components fetched once in the constructor. The listener classes call downloadManager
	 * and floatManager directly through these fields.
	 */
	DownloadManager downloadManager;
	private StatisticsReporter statisticsReporter;
	FloatWinManager floatManager;

	private Context context;
	private WindowManager windowManager;

	private View rootView;
	private View floatingView;
	private FrameLayout floatwinLayout;
	/**
	 * Finger position inside the view, recorded at ACTION_DOWN and cleared at ACTION_UP. moveTo
	 * subtracts it so that a drag keeps the same grab point.
	 */
	float touchOffsetX;
	float touchOffsetY;
	/**
	 * Latest raw touch point, with Y already reduced by the status bar height.
	 */
	float rawX;
	float rawY;
	/**
	 * Raw point at ACTION_DOWN; the 20-pixel drag threshold is measured from here.
	 */
	int downRawX;
	int downRawY;
	/**
	 * Set once a drag passes the threshold and reset on each ACTION_DOWN.
	 */
	boolean moved;

	private boolean loading = false;
	/**
	 * Gate for onProgress. It is cleared when an update is posted, and set again by the handler
	 * after drawing that update or by onStarted.
	 */
	boolean canUpdateProgress = true;
	/**
	 * Task whose progress and flash info the window shows. refreshProgress, message 12 and the
	 * play, switch and resume handlers read it.
	 */
	DownloadTask currentTask = null;
	boolean guideShown = false;// 窗口是否处于新手向导状态
	private int guideType = -1;// 0:window switch 1:play button

	private Bitmap gameIcon;
	/**
	 * Window layout params taken from FloatWinManager. moveTo writes x and y into this same object
	 * before updating the window.
	 */
	private WindowManager.LayoutParams layoutParams;
	/*float view begin*/
	private ImageView gameIconView;
	private TextView gameNameText;
	TextView progressText;
	private TextView numText;
	private LinearLayout windowContainer;
	private LinearLayout playLayout;
	private LinearLayout fullContainer;
	private LinearLayout floatContainer;
	private ImageView closeWindowButton;
	/*float view end*/
	/*game guideLine view start*/
	private RelativeLayout guideLayout;
	private ImageView guideCloseButton;
	private ImageView guideImage;
	/*game guideLine view end*/
	/*bottom play button start*/
	private ImageView closeAllButton;
	ImageView playButton;
	ImageView switchButton;
	/*bottom play button end*/

	private Animation waveAnimation;

	public DownloadFloatWin(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		downloadManager = (DownloadManager) AppEngine.getInstance()
				.getComponent((byte) 6);
		statisticsReporter = (StatisticsReporter) AppEngine.getInstance()
				.getComponent((byte) 1);
		floatManager = (FloatWinManager) AppEngine.getInstance()
				.getComponent((byte) 9);
		layoutParams = ((FloatWinManager) AppEngine.getInstance()
				.getComponent((byte) 9)).getLayoutParams();
		// Default position: x is half the screen width minus 116 dp, and y is the screen height
		// minus 90 dp minus the status bar. On a 1080-pixel-wide screen at 3x density, x = 540 -
		// 348 = 192.
		defaultX = PhoneInfo.getScreenWidth()
				/ 2
				- CodecUtils.dpToPx(this.context, 116.0F);
		defaultY = PhoneInfo.getScreenHeight()
				- CodecUtils.dpToPx(this.context, 90.0F)
				- PhoneInfo.getStatusBarHeight();
	}

	/**
	 * Static fields, so each construction overwrites them for every instance. CloseClickListener
	 * moves the window here.
	 */
	public static int defaultX;
	public static int defaultY;

	/**
	 * refreshProgress at the end reads currentTask's state and flash info; while no task is set
	 * it only shows the window.
	 */
	public final View createView() {
		rootView = LayoutInflater.from(context).inflate(R.layout.floatcontainer, null);
		floatContainer = (LinearLayout) rootView.findViewById(R.id.floatContainer);
		floatwinLayout = (FrameLayout) rootView.findViewById(R.id.floatwin_layout);
		guideLayout = (RelativeLayout) rootView.findViewById(R.id.newGuidelines_layout);
		guideCloseButton = (ImageView) rootView.findViewById(R.id.newGuidelines_close);
		guideImage = (ImageView) rootView.findViewById(R.id.newGuidelines);
		guideCloseButton.setOnClickListener(new CloseClickListener(this));//按钮添加点击事件
		fullContainer = (LinearLayout) rootView.findViewById(R.id.floatwin_fullcontainer);
		// The floating content is inflated separately and added into floatContainer only after all
		// its listeners are wired.
		floatingView = LayoutInflater.from(this.context).inflate(R.layout.floating, null);
		closeAllButton = (ImageView) floatingView.findViewById(R.id.close_all);
		closeAllButton.setOnClickListener(new CloseAllClickListener(this));
		closeWindowButton = (ImageView) floatingView.findViewById(R.id.floatwin_windows_close);
		gameIconView = (ImageView) floatingView.findViewById(R.id.floatwin_gameicon);
		gameNameText = (TextView) floatingView.findViewById(R.id.floatwin_gamename);
		progressText = (TextView) floatingView.findViewById(R.id.floatwin_text_progress);
		numText = (TextView) floatingView.findViewById(R.id.floatwin_text_num);
		windowContainer = (LinearLayout) floatingView.findViewById(R.id.floatwin_container);
		playLayout = (LinearLayout) floatingView.findViewById(R.id.playLayout);
		playButton = (ImageView) floatingView.findViewById(R.id.play);
		playButton.setOnClickListener(new PlayClickListener(this));
		switchButton = (ImageView) floatingView.findViewById(R.id.bt_switch);
		switchButton.setOnClickListener(new SwitchClickListener(this));
		waveAnimation = AnimationUtils.loadAnimation(this.context, R.anim.wave_scale);
		loading = false;
		closeWindowButton.setOnClickListener(new NoopClickListener(this));
		// rootView gets both a click listener and a drag touch listener. The touch listener
		// returns false, so taps still reach the click listener.
		rootView.setOnClickListener(new ResumeClickListener(this));
		rootView.setOnTouchListener(new DragTouchListener(this));
		floatContainer.addView(floatingView);
		refreshProgress();
		return rootView;
	}

	public final int getGuideVisibility() {
		// Reports GONE until createView has inflated the guide layout.
		return guideLayout != null ? guideLayout.getVisibility() : View.GONE;
	}

	private Runnable tickRunnable = new FloatWinTickRunnable(this);

	final void showSwitchButton() {
		playButton.setVisibility(View.GONE);
		switchButton.setVisibility(View.VISIBLE);
	}

	private void registerListener() {
		downloadManager.addObserver(this);
	}

	/**
	 * Built with the default Handler constructor, so messages run on the looper of the thread that
	 * constructs this window.
	 */
	Handler handler = new FloatWinHandler(this);

	public final void setGuideMode(boolean isGuide, int tag) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatwinLayout
				.getLayoutParams();
		guideShown = isGuide;
		guideType = tag;
		// Guide mode stretches the layout to the full screen minus the status bar, adds a 40 dp
		// bottom padding and a tint, and makes the three action buttons unclickable. This leaves
		// the guide's close button as the control that responds.
		if (guideShown) {//成立的时候
			layoutParams.height = PhoneInfo.getScreenHeight() - PhoneInfo.getStatusBarHeight();
			layoutParams.width = PhoneInfo.getScreenWidth();
			floatwinLayout.setPadding(0, 0, 0, CodecUtils.dpToPx(context, 40.0F));
			((ViewGroup) rootView).updateViewLayout(floatwinLayout, layoutParams);
			floatwinLayout.setBackgroundColor(context.getResources().getColor(R.color.newguide));
			guideLayout.setVisibility(View.VISIBLE);

			closeAllButton.setClickable(false);
			switchButton.setClickable(false);
			playButton.setClickable(false);
		} else {//不成立的时候
			layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			floatwinLayout.setPadding(0, 0, 0, 0);
			((ViewGroup) rootView).updateViewLayout(floatwinLayout, layoutParams);
			floatwinLayout.setBackgroundColor(Color.TRANSPARENT);

			closeAllButton.setClickable(true);
			switchButton.setClickable(true);
			playButton.setClickable(true);
			guideLayout.setVisibility(View.GONE);
		}
		// tag selects the guide picture. Any other value, such as the -1 passed by
		// CloseClickListener, leaves the image unchanged.
		if (tag == 1) {
			guideImage.setImageResource(R.drawable.newguidelines_play);
		} else if (tag == 0) {
			guideImage.setImageResource(R.drawable.newguidelines_windowswitch);
		}
	}

	public final void showShortCutPrepareWin() {
		Logger.debug("jordan", "showShortCutPrepareFloatWin = " + loading);
		if (rootView != null) {
			rootView.setVisibility(View.VISIBLE);
		}

		fullContainer.setVisibility(View.VISIBLE);
		showSwitchButton();
		gameNameText.setText("正在获取信息");
		progressText.setText("正在连接网络");
		// Shows the position as 1 out of the running downloads plus one; with two downloading it
		// reads 1/3.
		numText.setText("1/" + (downloadManager.countDownloading() + 1));
		gameIconView.setImageResource(R.drawable.default_desk_icon);
	}

	public final void showPrepareWin() {
		Logger.debug("jordan", "showPrepareFloatWin = " + loading);
		showSwitchButton();
		if (rootView != null)
			rootView.setVisibility(View.VISIBLE);
		// Subscribes this window to task callbacks so that progress messages start arriving.
		registerListener();
		progressText.setText("正在连接网络");
		numText.setText("1/" + (downloadManager.countDownloading() + 1));
		updateGameIcon();
	}

	public final void refreshProgress() {
		showSwitchButton();
		if (rootView != null)
			rootView.setVisibility(View.VISIBLE);
		if (currentTask == null)
			return;
		// States 1, 2 and 6 show the task's live percentage, state 3 shows 100 and any other state
		// shows 0. A progressType of 2 switches the label from download to install.
		if (currentTask.getState() == 2
				|| currentTask.getState() == 1
				|| currentTask.getState() == 6) {
			if (currentTask.getFlashInfo().progressType == 2)
				progressText.setText("安装进度:" + currentTask.getProgress() + "%");
			else
				progressText.setText("下载进度:" + currentTask.getProgress() + "%");
		} else if (currentTask.getState() == 3) {
			if (currentTask.getFlashInfo().progressType == 2)
				progressText.setText("安装进度:" + 100 + "%");
			else
				progressText.setText("下载进度:" + 100 + "%");
		} else {
			if (currentTask.getFlashInfo().progressType == 2)
				progressText.setText("安装进度:" + 0 + "%");
			else
				progressText.setText("下载进度:" + 0 + "%");
		}
		// When the engine's version check for this key reports a change, the window-switch guide
		// (type 0) is laid over the window.
		if (AppEngine.getInstance().checkVersionChanged("floatwinswitch_version_code")) {
			setGuideMode(true, 0);
		}
		switchButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.GONE);
		registerListener();
		updateGameIcon();
		fullContainer.setVisibility(View.VISIBLE);
	}

	public final void show() {
		if (rootView != null)
			rootView.setVisibility(View.VISIBLE);
	}

	public final void hide() {
		if (rootView != null)
			rootView.setVisibility(View.GONE);
	}

	/**
	 * Takes the name and game id from the download manager's current flash info, not from
	 * currentTask. It falls back to the default icon when the download table returns no bitmap.
	 */
	public final void updateGameIcon() {
		Logger.error(TAG, " updateGameIcon() : ");
		if (downloadManager.getCurrentFlashInfo().gameName != null)
			gameNameText.setText(downloadManager.getCurrentFlashInfo().gameName);
		gameIcon = ((DownloadTableManager) ((DatabaseManager) AppEngine.getInstance()
				.getComponent((byte) 4))
				.getTableManager("download"))
				.queryGameIcon(downloadManager.getCurrentFlashInfo().getGameId());
		if (gameIcon != null) {
			gameIconView.setImageBitmap(gameIcon);
		} else {
			gameIconView.setImageResource(R.drawable.default_desk_icon);
		}
	}

	public final void moveTo(float x, float y) {
		// Subtracts the grab offset so the window keeps its place relative to the finger. With an
		// offset of (30, 40) and the finger at (300, 500), the window goes to (270, 460); after
		// ACTION_UP the offset is zero and x, y are used as given.
		layoutParams.x = (int) (x - touchOffsetX);
		layoutParams.y = (int) (y - touchOffsetY);
		windowManager.updateViewLayout(rootView, layoutParams);
	}

	public final Handler getHandler() {
		return handler;
	}

	@Override
	public final void onPending(AbstractTask abstractTask) {
		Logger.debug(TAG, "onTaskCreated");
	}

	@Override
	public final void onStarted(AbstractTask abstractTask) {
		// Reopens the progress gate so the first onProgress after a start is not dropped.
		canUpdateProgress = true;
		Message msg = handler.obtainMessage(5, abstractTask);
		handler.sendMessage(msg);
	}

	@Override
	public final void onProgress(AbstractTask abstractTask) {
		// throttles progress updates until the handler has shown the previous one
		if (this.canUpdateProgress) {
			this.canUpdateProgress = false;
			Message msg = handler.obtainMessage(3, abstractTask);
			// Together with the gate, the 100 ms delay allows one pending update at a time.
			// Intermediate progress is skipped, and the handler reads the task's state and
			// progress when the message runs.
			handler.sendMessageDelayed(msg, 100L);
		}
	}

	@Override
	public final void onSucceeded(AbstractTask abstractTask) {
		Logger.debug(TAG, "onTaskCompleted");
		// Stored before posting code 12 so that the handler's 100% text has a task to read.
		currentTask = (DownloadTask) abstractTask;
		Message msg = handler.obtainMessage(12, abstractTask);
		handler.sendMessage(msg);
	}

	@Override
	public final void onFailed(AbstractTask abstractTask) {
		// Failures in state 6 skip the logging, but every failure still posts code 4 to show the
		// retry text.
		if (abstractTask.getState() != 6) {
			Logger.error("StatisticsManager", "Worker - Task onTaskFailed.  in DownloadFloatWin");
			if (statisticsReporter != null) {
				Logger.error("StatisticsManager", "mStatisticsManager is not null");
				String states = "errorType:" + ((DownloadTask) abstractTask).getErrorMessage()
						+ ";";
			} else {
				Logger.error("StatisticsManager", "mStatisticsManager is null");
			}
		}
		Message msg = handler.obtainMessage(4, abstractTask);
		handler.sendMessage(msg);
		Logger.debug(TAG, "onTaskFailed");
	}

	public final void setCurrentTask(DownloadTask currentTask) {
		this.currentTask = currentTask;
	}

}
