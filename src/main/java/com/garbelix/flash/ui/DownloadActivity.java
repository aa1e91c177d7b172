/*
 * Shows the preparing, downloading, paused and failed screens for one flash game, and opens the
 * player when the download allows it. initViews reads the game from the intent, registers this
 * activity as a task observer, and either starts a new download interaction or attaches to a task
 * the download manager already knows. The TaskListener callbacks do no view work themselves; they
 * hand the task to handler as message codes 4, 5, 6 and 7, and setState switches the widgets for
 * each screen. lifecycleState records onPause and onResume, so openPlayer is refused while paused
 * and retried from resumeEngine after resuming.
 */
package com.garbelix.flash.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StorageStatusResolver;
import com.garbelix.flash.cache.StringUtils;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.engine.download.task.AbstractTask;
import com.garbelix.flash.engine.download.task.DownloadTask;
import com.garbelix.flash.engine.download.task.TaskListener;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.downloadfloat.FloatWinManager;

/**
 * Shows the preparing and loading progress of a flash game before it is played.
 */
public class DownloadActivity extends BaseActivity implements TaskListener{
	/**
	 * View-state codes for setState. Only stateDownloading, stateFailed, stateFileError,
	 * statePaused and statePreparing have a branch there; any other value, stateWaiting and
	 * stateDone included, only updates currentState.
	 */
	private final byte stateDownloading=2;
	private final byte stateFailed=3;
	private final byte stateFileError=8;
	private final byte stateWaiting=9;
	public final byte stateDone=10;
	private final byte statePaused=11;
	private final byte statePreparing=12;
	
	private View rootLayout = null;
	private LinearLayout prepareLayout;   //ap内数据准备中的动画界面
	private LinearLayout tipsLayout;
	private ImageView tipsIcon;
	private TextView textTips;
	private FrameLayout progressLayout;
	Bitmap progressBitmap;
	Bitmap loadingTopBitmap=null;
	private ImageView progressBottom;
	ImageView progressTop;
	TextView textProgress;
	private View textImageLayout;
	private ImageView cancelButton;
	private ImageView continueButton;
	private ImageView reloadButton;
	private TextView actionText;
	private ImageView backstageImage;
	private TextView bottomTips;
	private AnimationDrawable loadingAnim;
	/**
	 * Last code given to setState or setWaitingState; -1 means none has been set yet.
	 */
	int currentState=-1;
	int progressCode=0;
	
	public final int msgDownloadStart=0xCB;
	public final int msgDownloadDone=0xCC;
	public final int msgDownloadError=0xCD;
	public final int msgDownloadPaused=0xCE;
	public final int msgFileReady=0xD1;
	FlashInfo flashInfo;
	DownloadTask downloadTask=null;
	DownloadManager downloadManager= null;
	String totalSizeText= null;
	String loadedSizeText= null;
	/**
	 * Lets onProgress forward only the first progress event for this game; resetFirstProgress
	 * re-arms it.
	 */
	boolean firstProgress=true;
	FloatWinManager progressController= null;
	StatisticsReporter statisticsReporter;
	

	private final String networkErrorMessage="网络连接失败，请重试!";
	private StorageStatusResolver storageChecker=new StorageStatusResolver();
	
	/**
	 * Set to statusIdle by initViews, statusRunning by onResume and statusPaused by onPause;
	 * openPlayer does nothing while it holds statusPaused.
	 */
	private int lifecycleState=-1;
	private final int statusIdle=0;
	private final int statusRunning=1;

	private final int statusPaused=2;
	private BroadcastReceiver userPresentReceiver=null;
	
	void setWaitingState() {
		currentState=stateWaiting;
	}
	
	void resetFirstProgress() {
		firstProgress=true;
	}
	
	@Override
	public final void initViews() {
		lifecycleState=statusIdle;
		
		// Build.VERSION.SDK is a string. If parsing fails, version stays 0, which is below FROYO
		// and so takes the early-exit check.
		int version=0;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("DownloadActivity", "[=====] version="+version);
		if(version<Build.VERSION_CODES.FROYO){//低于2.2版时，若无需下载swf则直接进入
			flashInfo=(FlashInfo)getIntent().getExtras().get("key_flashInfo");
			Logger.debug("DownloadActivity", "[=====] flashInfo="+flashInfo);
			// When the cached swf needs no download, message 7 is posted at once and the method
			// returns before setContentView. No view field is then assigned, so setState or
			// showTip must not run for this instance. This branch also requires the extras and
			// key_flashInfo to be present.
			if(!FlashTrack.isNeedDownloadSwf(flashInfo.flashUrl, flashInfo.mainver, 
					UrlUtils.getPrivateCachePath(flashInfo.flashUrl))){
				Message message=handler.obtainMessage(7);
				handler.sendMessage(message);
				return;
			}
		}
		
		setContentView(R.layout.downloadwindow);
		/*
		 * initView
		 */
		rootLayout=this.findViewById(R.id.downloadwinlayout);		
	
		prepareLayout=(LinearLayout)this.findViewById(R.id.prepareLayout);
		tipsLayout=(LinearLayout)this.findViewById(R.id.tipsLayout);
		tipsIcon=(ImageView)this.findViewById(R.id.tipsIcon);
		textTips=(TextView)this.findViewById(R.id.textTips);
		progressLayout=(FrameLayout)this.findViewById(R.id.progress_layout);
		
		progressBottom = (ImageView) this.findViewById(R.id.progress_bottom);
		progressTop = (ImageView) this.findViewById(R.id.progress_top);
		textProgress=(TextView)this.findViewById(R.id.textProgress);
		textImageLayout =this.findViewById(R.id.textImage_layout);

		cancelButton=(ImageView)this.findViewById(R.id.textcancel);
		cancelButton.setOnClickListener(actionClickListener);
		continueButton=(ImageView)this.findViewById(R.id.textcontinue_load);
		continueButton.setOnClickListener(actionClickListener);
		reloadButton=(ImageView)this.findViewById(R.id.textreload);
		reloadButton.setOnClickListener(actionClickListener);
		
		actionText=(TextView)this.findViewById(R.id.textAction);
		
		bottomTips=(TextView)this.findViewById(R.id.bottomTextTips);
		backstageImage = (ImageView)rootLayout.findViewById(R.id.backstageImage);
		backstageImage.setOnClickListener(backstageListener);
		// The icon's background must be an AnimationDrawable; setState and showTip start and stop
		// it.
		loadingAnim=(AnimationDrawable)tipsIcon.getBackground();
		// Decoded once and kept as the source that updateProgressImage clips for each percent
		// value.
		if (loadingTopBitmap == null) {
			loadingTopBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.loading_top);
		}	
	
		// The preparing animation is shown before the extras are read, so it stays on screen if no
		// flashInfo arrives.
		setState(statePreparing);
		
		Intent intent=this.getIntent();
		// Without extras or the key_flashInfo entry, no observer is added, and downloadManager and
		// statisticsReporter stay null; only the receiver below is registered.
		if(intent.getExtras()!=null){
			if (intent.getExtras().containsKey("key_flashInfo")) {
				flashInfo = (FlashInfo) intent.getExtras().get(
						"key_flashInfo");
				Logger.debug("DownloadActivity", "[initDownload] flashInfo="
						+ flashInfo);
				downloadManager = (DownloadManager) AppEngine.getInstance()
						.getComponent((byte) 6);
				progressController = (FloatWinManager) AppEngine.getInstance()
						.getComponent((byte) 9);

				statisticsReporter = (StatisticsReporter)AppEngine.getInstance().getComponent((byte) 1);
				downloadManager.addObserver(this);
				progressController.stopMonitoring();
				progressController.sendMessage(10);
				String storageStatus=storageChecker.resolve(Environment.getExternalStorageState());
				if("存储卡可用"!=storageStatus){
					showTip(storageStatus);
				} else {
					downloadManager.setLastFlashInfo(flashInfo);
					showPreparing();
					// The task is looked up by the numeric game id taken from flashUrl;
					// Integer.valueOf throws NumberFormatException if that id is not a number.
					downloadTask = downloadManager
							.getTaskWorker(Integer
									.valueOf(FlashInfo
											.parseGameIdFromUrl(flashInfo.flashUrl)).intValue());
					// A new interaction is started when no task exists or the manager maps the
					// task's result code to state 4. Otherwise the existing task is followed and
					// the downloading screen is shown.
					if (downloadTask == null || 
							downloadManager.getTaskState(downloadTask.getResultCode()) == 4) {
						downloadManager.startInteraction(flashInfo,
								handler);
					} else {
						// listener to listen engine
						downloadManager.addObserver(this);
						setState(stateDownloading);	
					}
				}
			}
			
		 }
		// Registered on every path that reaches here, with or without a flashInfo; onDestroy
		// unregisters it.
		userPresentReceiver = new UserPresentReceiver(this);
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.USER_PRESENT");
		this.registerReceiver(userPresentReceiver, screenFilter);
	}

	@Override
	public final byte getPageType() {
		
		return 2;
	}
	
	
	final void showTip(String message){
		rootLayout.setVisibility(View.VISIBLE);
		prepareLayout.setVisibility(View.GONE);
		tipsLayout.setVisibility(View.VISIBLE);
		// Only the exact network-error text shows the reload button; any other message hides the
		// whole button row. Both paths stop the loading animation and hide the progress bar.
		if(message.equals(networkErrorMessage)){
			textImageLayout.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.stop();
		}
		else
		{			
			textImageLayout.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.stop();
		}
		progressLayout.setVisibility(View.GONE);
		actionText.setVisibility(View.GONE);
		textProgress.setVisibility(View.GONE);
		backstageImage.setVisibility(View.GONE);
		bottomTips.setVisibility(View.GONE);
		textTips.setVisibility(View.VISIBLE);
		textTips.setText(message);
	}
	
	final void showPreparing(){
		prepareLayout.setVisibility(View.VISIBLE);
		tipsLayout.setVisibility(View.GONE);
		backstageImage.setVisibility(View.GONE);
		bottomTips.setVisibility(View.GONE);
	}
	
	final void setState(int state){
		// Every call makes the root visible and stores the state, even for codes with no branch
		// below.
		rootLayout.setVisibility(View.VISIBLE);
		currentState=state;
		switch(state){
		case stateDownloading:
			prepareLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.start();
			
			progressLayout.setVisibility(View.VISIBLE);
			textProgress.setVisibility(View.VISIBLE);
			textImageLayout.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			
			// Shortcut launches hide the backstage image; other launches show it.
			backstageImage.setVisibility(View.VISIBLE);
			if("com.garbelix.flash.action.SHORTCUT".equals(flashInfo.actionName) || "com.garbelix.flash.action.FLASH_SHORTCUT".equals(flashInfo.actionName)) {
				backstageImage.setVisibility(View.GONE);
			}
			actionText.setVisibility(View.GONE);
			bottomTips.setVisibility(View.VISIBLE);
			progressBottom.setImageResource(R.drawable.loading_bottom);
			textTips.setText(flashInfo.gameName + " 加载中...");
			Logger.debug("DownloadActivity", "mFlashInfo.actionName = " + flashInfo.actionName);
			reloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			continueButton.setVisibility(View.GONE);
			// Only launches with the MAIN action get the text about returning to the browser;
			// onKeyDown checks the same action before bringing the browser forward.
			if ("com.garbelix.flash.action.MAIN".equals(flashInfo.actionName)) {
				bottomTips.setText("按返回键暂停下载并返回到浏览器");
			} else {
				bottomTips.setText("按返回键暂停下载");
			}
			
			// Sizes are filled only once downloadTask has been set by initViews or onStarted;
			// until then the progress text keeps its previous content.
			if (downloadTask != null) {
				totalSizeText = StringUtils.formatSize(downloadTask
						.getTotalBytes());
				loadedSizeText = StringUtils.formatSize(downloadTask
						.getDownloadedBytes());
				textProgress.setText("加载中  " + loadedSizeText + "/"
						+ totalSizeText);
			}
			break;
		case stateFailed:
			prepareLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.stop();
			
			progressLayout.setVisibility(View.VISIBLE);
			textProgress.setVisibility(View.VISIBLE);
			textImageLayout.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			backstageImage.setVisibility(View.GONE);
			bottomTips.setVisibility(View.VISIBLE);
			
			textTips.setText("加载失败");
		
			reloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			if ("com.garbelix.flash.action.MAIN".equals(flashInfo.actionName)) {
				bottomTips.setText("按返回键返回到浏览器");
			} else {	
				bottomTips.setText("按返回键暂停下载");
			}
			break;
		// This branch leaves bottomTips visibility as it was and only clears its text.
		case stateFileError:
			prepareLayout.setVisibility(View.GONE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.stop();
			backstageImage.setVisibility(View.GONE);
			
			progressLayout.setVisibility(View.GONE);
			textProgress.setVisibility(View.GONE);
			
			textImageLayout.setVisibility(View.VISIBLE);
			
			tipsLayout.setVisibility(View.VISIBLE);
			reloadButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.GONE);
			textTips.setText("文件异常，请重新加载");
			bottomTips.setText("");
			break;
		case statePaused:
			prepareLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			tipsIcon.setVisibility(View.VISIBLE);
			loadingAnim.stop();
			
			progressLayout.setVisibility(View.VISIBLE);
			textProgress.setVisibility(View.VISIBLE);
			textImageLayout.setVisibility(View.VISIBLE);
			actionText.setVisibility(View.GONE);
			backstageImage.setVisibility(View.GONE);
			
			bottomTips.setVisibility(View.VISIBLE);			
			
			textTips.setText("暂停加载");

			reloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			continueButton.setVisibility(View.VISIBLE);
			
			
			// Unlike the downloading branch, this one reads downloadTask without a null check, so
			// a task must be known before statePaused is set.
			totalSizeText = StringUtils.formatSize(downloadTask
					.getTotalBytes());
			loadedSizeText = StringUtils.formatSize(downloadTask
					.getDownloadedBytes());
			textProgress.setText("已加载  " + loadedSizeText + "/"
					+ totalSizeText);
				
			if ("com.garbelix.flash.action.MAIN".equals(flashInfo.actionName)) {
				bottomTips.setText("按返回键返回到浏览器");
			} else {	
				bottomTips.setText("按返回键退出");
			}
			break;
		case statePreparing:
			prepareLayout.setVisibility(View.VISIBLE);
			tipsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	// 按百分比裁剪进度条上层图片
	void updateProgressImage(int percent) {
		Paint paint = new Paint();
		paint.setAlpha(255);
		paint.setStyle(Paint.Style.FILL);
		if (loadingTopBitmap != null) {
			int width = loadingTopBitmap.getWidth();
			int height = loadingTopBitmap.getHeight();
			// A fresh bitmap is allocated on every call and replaces the previous progressBitmap
			// reference.
			progressBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(progressBitmap);
			Path path = new Path();
			path.moveTo(0.0F, 0.0F);
			// Integer arithmetic runs before the float conversion. For width 300 at 33 percent:
			// 300*33 = 9900, and 9900/100 = 99. The left 99 pixels of loading_top are kept and the
			// rest of the new bitmap stays transparent.
			path.lineTo(width * percent / 100 * 1.0F, 0.0F);
			path.lineTo(width * percent / 100 * 1.0F, height);
			path.lineTo(0.0F, height);
			canvas.clipPath(path);
			canvas.drawBitmap(loadingTopBitmap, 0.0F, 0.0F, paint);
			progressTop.setImageBitmap(progressBitmap);
		}
	}
	
	final void removeTask(){
		// Cancels by the id from flashInfo.getGameId(), which must parse as an int.
		downloadManager.cancelTask(Integer.valueOf(flashInfo.getGameId()).intValue());
	}
	
	final void openPlayer() {
		// Refused while lifecycleState is statusPaused; resumeEngine calls it again from onResume.
		if (null != flashInfo && lifecycleState!= statusPaused) {
			if (downloadManager != null) {
				downloadManager.removeObserver(this);
			}
			// This activity is finished first. Then activities registered under type 99 on
			// component 10's stack are closed, and the player is launched without a history entry.
			finish();
			if(((ActivityStack)AppEngine.getInstance().getComponent((byte) 10)).containsType((byte) 99)){
				((ActivityStack)AppEngine.getInstance().getComponent((byte) 10)).finishByType((byte) 99);
			}
			ActivityLauncher.startFlashActivityNoHistory(this, flashInfo, PlayerActivity.class);
		}
	}
	
	protected void onRestart() {
		super.onRestart();
		Logger.debug("DownloadActivity", "onRestart");
	}
	
	protected void onPause() {
		super.onPause();
		lifecycleState=statusPaused;
		Logger.debug("DownloadActivity", "onPause");
	}
	
	protected void onResume() {
		super.onResume();
		lifecycleState=statusRunning;
		
		resumeEngine();
		Logger.debug("DownloadActivity", "onResume");
	}
	
	final void resumeEngine() {
		Logger.debug("DownloadActivity", "[engineResume]enter");
		// Only a task in state 3 triggers the player, and only when the keyguard is not in
		// restricted input mode, so a locked screen leaves the activity waiting.
		if (downloadTask!= null && downloadTask.getState() == 3) {
			// show =true,hide =false
		    KeyguardManager km = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		    boolean showing = km.inKeyguardRestrictedInputMode();	
			Logger.debug("DownloadActivity", "[onResume]showing:"+showing);
			if (!showing) {
				openPlayer();
			}	
		}
	}
	
	protected void onDestroy() {
		Logger.debug("DownloadActivity", "onDestroy");
		// downloadManager is null when initViews returned early or found no flashInfo, hence the
		// check.
		if (downloadManager != null) {
			downloadManager.removeObserver(this);
		}
		if (userPresentReceiver != null) {
			this.unregisterReceiver(userPresentReceiver);
			// Cleared so a later pass through here skips the unregister.
			userPresentReceiver = null;
		}
		super.onDestroy();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			try{
				// Back stops observing, cancels the task and finishes. For MAIN-action launches it
				// also brings the browser forward if its process is alive. Any exception is only
				// logged, and the key is still consumed.
				StatisticsReporter.incrementCounter("k24");
				downloadManager.removeObserver(this);
				removeTask();
				finish();
				if("com.garbelix.flash.action.MAIN".equals(flashInfo.actionName) && AppEngine.getInstance().isAppAlive("com.tencent.mtt")){  
					AppEngine.getInstance().bringBrowserToFront();
				}
				
			} catch(Exception e) {
				Logger.debug("DownloadActivity", "" + e.toString());
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPending(AbstractTask task) {

	}

	@Override
	public final void onStarted(AbstractTask task) {
		// Stores every started task, whatever game it belongs to, but posts message 4 only while
		// the task reports state 1.
		downloadTask = (DownloadTask)task;
		if(task.getState() == 1) { // running
			Message message=handler.obtainMessage(4,task);				
			handler.sendMessage(message);
		}
	}

	@Override
	public final void onProgress(AbstractTask task) {
		// The local variable shadows the downloadTask field, so progress events never replace the
		// stored task. The first event for this game is posted 50 ms later as message 6.
		DownloadTask downloadTask=(DownloadTask)task;
		if(firstProgress){
			if(downloadTask.getFlashInfo().gameId.equals(flashInfo.gameId)){
				firstProgress=false;
				Message message=handler.obtainMessage(6,task);				
				handler.sendMessageDelayed(message,50);
			}
		}
	}

	@Override
	public final void onSucceeded(AbstractTask task) {
		DownloadTask downloadTask=(DownloadTask)task;
		// Only a success for this activity's game posts message 7.
		if(downloadTask.getFlashInfo().gameId.equals(flashInfo.gameId)){
			Message message=handler.obtainMessage(7,task);				
			handler.sendMessage(message);
		}
	}

	@Override
	public final void onFailed(AbstractTask task) {
		// A failure in state 6 is dropped; any other is posted as message 5 without checking which
		// game it belongs to.
		if(task.getState() == 6 ){
			// do nothing
		}else{
			Message message=handler.obtainMessage(5,task);				
			handler.sendMessage(message);
		}		
	}
	/**
	 * Created when the activity object is constructed, so the handler and listeners exist before
	 * initViews or any callback uses them.
	 */
	Handler handler=new DownloadHandler(this);
	View.OnClickListener backstageListener = new DownloadActionListener(this);

	View.OnClickListener actionClickListener=new DownloadStatusClickListener(this);
}
