/*
 * Wraps one native Flash player and runs it on its own thread. The constructor creates the view
 * and the native player, doStart loads a file and starts the thread, and run waits for the view's
 * pixel buffer before handing control to JniPlayerRun until it returns. The iStatus bit mask is
 * changed by both the caller-facing methods and the player thread, and it decides which calls
 * reach native code; iPlayerHandle drops to 0 once the player ends. doStop and run meet on this
 * object's monitor, where doStop waits up to MILLIS_WAIT_MAX for run's notifyEx. Static helpers
 * talk to the native download database, and the rest passes input, settings, audio, vibration and
 * error tips between the engine and the activity.
 */
package com.garbelix.flash.engine.flash;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garbelix.flash.cache.FileUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.PlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Being a Thread, one instance can be started only once, so each successful doStart needs a fresh
 * FlashTrack.
 */
public class FlashTrack extends Thread {
	
	/**
	 * Error codes returned by JniPlayerRun or passed into showErrorMsg; values below -20 that
	 * match none of these get the generic restricted-playback tip there.
	 */
	public static final int ERROR_MEMORY_LIMITED = -1;
	public static final int ERROR_AUTHORIZATION_CHECK_FAILED = -7;
	public static final int ERROR_NOT_REAL_RUN            = -8;
	public static final int ERROR_NOT_ENTRY_ENGINE         = -5160;
	public static final int ERROR_FATAL = -2;
	public static final int ERROR_NOT_SUPPORTED = -3;
	public static final int ERROR_NOT_READY =  -4;
	public static final int ERROR_NONE =  0;
	public static final int ERROR_LOAD_FAILED = -5;
	public static final int ERROR_VIEW_DETACHED = -6;

	/**
	 * Render format handed to JniPlayerNew through the constructor's aRenderConfig.
	 */
	public static final int RENDER_CONFIG_RGB565 = 0x00000010;
	public static final int RENDER_CONFIG_RGB8888 = 0x00000020;

	// message to notify player
	private static final int PLAYER_CMD_STOP =  0x00FF0003;
	/**
	 * Commands sent through JniSendCommand with the player handle: stop by doStop, pause and
	 * resume by doPause and doResume.
	 */
	private static final int PLAYER_CMD_RESUME =  0x00FF0004;
	private static final int PLAYER_CMD_PAUSE =  0x00FF0005;

	/**
	 * Single-bit flags combined in iStatus, so a constructed, playing, running track reads 0x02 |
	 * 0x08 | 0x04 = 0x0E.
	 */
	public static final int PLAYER_NONE = 0x00000000;
	public static final int PLAYER_STOPPED = 0x00000001;
	public static final int PLAYER_INITED = 0x00000002;
	public static final int PLAYER_RUNNING = 0x00000004;
	public static final int PLAYER_PLAYING = 0x00000008;
	public static final int PLAYER_PAUSED = 0x00000010;
	public static final int PLAYER_COMPLETED = 0x00000020;

	public static final int PlayerEngineStatusNone = 0;
	public static final int PlayerEngineStatusStopped = 1;
	public static final int PlayerEngineStatusFinished = 2;
	public static final int PlayerEngineStatusInited = 4;
	public static final int PlayerEngineStatusRunning = 8;
	public static final int PlayerEngineStatusPaused = 16;
	public static final int PlayerEngineStatusError = 32;
	
	// touch event type
	public static final int TOUCH_TYPE_MOTION = 0;
	public static final int TOUCH_TYPE_DOWN = 1;
	public static final int TOUCH_TYPE_UP = 2;
	public static final int TOUCH_TYPE_MOTION_BEGIN = 3;
	public static final int TOUCH_TYPE_MOTION_MOVE = 4;
	public static final int TOUCH_TYPE_MOTION_END = 5;
	
	// key event type
	public static final int KEY_TYPE_DOWN = 0;
	public static final int KEY_TYPE_UP = 1;

	private FlashAudio iAudio;
	/**
	 * Bit mask of PLAYER_* flags: the constructor adds INITED, doStart adds PLAYING, run adds
	 * RUNNING and then COMPLETED, and doStop adds STOPPED.
	 */
	private int iStatus = PLAYER_NONE;
	
	public FlashView iView;

	/**
	 * Result of the last JniPlayerRun, reset to 0 at the start of run.
	 */
	private int iError;

	Activity iActivity;
	private String iFlashName;
	/**
	 * Native player handle from JniPlayerNew; 0 means no live player, and the input and view
	 * methods check it before calling native code.
	 */
	private int iPlayerHandle;
	private int iWidth;
	private int iHeight;
	private int iRenderConfig = 0;

	FlashObserver iObserver;
	private boolean iHasFocus;
	/**
	 * Used only as a lock and notify target in onFocusChanged.
	 */
	private String iResume;

	/**
	 * Set under iWaitViewSync by doStop while run is still waiting for the view; it ends the loop
	 * in waitForView.
	 */
	private Boolean iTerminating;
	private Boolean iStarted;

	/**
	 * True while run sits in waitForView, which is how doStop tells a track still waiting for its
	 * view from one that never started.
	 */
	private boolean iWaitView;
	
	private String iWaitViewSync = "";
	/**
	 * One-shot gate for showing the input method: a SHOW request clears it, and enableInput sets
	 * it again.
	 */
	private boolean iInput = true;
	/**
	 * Memory budget passed to the native player through setMemory; it starts at MEMORY_SIZE.
	 */
	private int iMemSize;
	private static final int HIDE_INPUTMETHOD = 2;
	private static final int SHOW_INPUTMETHOD = 8;
	
	private static final String TIPS_NOT_SUPPORT = "暂不支持";
	private static final String TIPS_FAILED = "游戏播放错误";
	private static final String TIPS_VIEW_DETACHED = "播放错误";
	private static final String TIPS_LOAD_FAILED = "游戏资源已经删除，请重新下载";

	public static final String TIPS_MEMORY_NOT_ENOUGH = "内存不足，请退出应用后重新播放";

	private static final String TIPS_AUTHORIZATION_CHECK_FAILED = "禁止播放";
	private static final String TIPS_CHECK_OUT = "游戏播放受限";

	private FlashInfo mFlashInfo;

	private InputMethodManager iImm;

	private static final String TAG = "FlashTrack";
	
	private static final String DEFAULT_VIDEO_PATH = "/sdcard/amuse_video_player.swf";
	
	/**
	 * 32 * 1024 * 1024 = 33,554,432 bytes.
	 */
	private static final int MEMORY_SIZE = 32*1024*1024;

	/**
	 * Upper bound in milliseconds for doStop's wait on the player thread.
	 */
	public static final int MILLIS_WAIT_MAX = 5000;
	
	static {
		// The native library is loaded when the class is first used, before any native method can
		// run, and the current Logger level is pushed down right after.
		System.loadLibrary("android-heno");
		setLogMode(Logger.getLevel());
	}

	public static int isLandscape(String aUrl) {
		return JniIsLandscape(aUrl);
	}

	/**
	 * Tells the native database that a download finished; any nonzero result is treated as a
	 * database failure and triggers resetHenoDb.
	 */
	public static synchronized void DownloadSwfOK(String aUrl, String aPath) {
		Logger.debug("FlashPluginView", "in DownloadSwfOK");
		int result = JniDownloadSwfOK(aUrl, aPath);
		if (result != 0)
			resetHenoDb(result);
	}

	public static synchronized void DownloadImttDataOk(String aUrl,
			boolean isSuc, String aPath, int aSize, String aVersion,
			long aTime, long aVer) {
		Logger.debug("FlashPluginView", "in DownloadImttSwfOk");

		// A failed download reaches native code as size -1 instead of as a separate flag.
		if (!isSuc) {
			aSize = -1;
		}

		int result = JniDownloadImttDataOk(aUrl, aPath, aVersion, aSize, aTime,
				aVer);
		if(result != 0)
			resetHenoDb(result);
	}

	/**
	 * Lock shared by doPause, doResume and doStop so their flag changes do not interleave.
	 */
	private static String iRequestSync = "";
	private static String mUrl;

	/**
	 * Returns true when native code answers 1 and false when it answers 0. Any other answer is
	 * taken as a broken database: it is reset, the query is sent again with its answer ignored,
	 * and true is returned.
	 */
	public static synchronized Boolean isNeedDownloadSwf(String aUrl,
			String aPath, String aVersion) {
		mUrl = aUrl;
		int isNeedDownload = JniIsNeedDownloadSwf(aUrl, aPath, aVersion);
		Logger.debug("FlashPluginView", "in isNeedDownloadSwf, isNeedDownload = " + isNeedDownload);
		
		Boolean bResult;
		if (1 == isNeedDownload) {
			bResult = true;
		} else if (0 == isNeedDownload) {
			bResult = false;
		} else {
			Logger.error(TAG, "DB is error in heno!!!");
			resetHenoDb(isNeedDownload);
			JniIsNeedDownloadSwf(aUrl, aPath, aVersion);
			bResult = true;
		}

		return bResult;
	}
	
	public static native int JniIsNeedDownloadSwf(String aUrl, String aPath,
			String aVersion);
	private static native int JniSetImttSwfParam(String aUrl,
			String aid, String aType, String aCreateTime, String aValidTime, 
			String aVersion, String aName, String aSize, String aTimes, 
			String aChecksum, String aUndoKey);

	public void switchAccount(int aGameId) {
		Logger.debug( "Robin", "[switchAccount] gameId=" + aGameId );
		// The work is handed to OpenAccountTask on the activity's UI thread, and this method
		// returns at once.
		iActivity.runOnUiThread(new OpenAccountTask(this, aGameId));
	}
	
	/*****************
	 * 错误信息上报
	 *****************/
	public static void reportDbError(int result)
	{
		// Codes -1 to -8 each map to one message reported with category 1, and other codes report
		// nothing. The database file is copied aside and deleted below in every case. The whole
		// body sits in a try, so a missing reporter or a file error only prints a stack trace.
		try {
			// 载入引擎
			StatisticsReporter sr = (StatisticsReporter) AppEngine
					.getInstance().getComponent((byte) 1);
			if (sr != null) {
				// 上报错误信息
				switch (result) {
				case -1:
					sr.reportInfo(1,
							"open datebase error!", "0", "");
					break;
				case -2:
					sr.reportInfo(1,
							"pageinfo find mainver error!", "0", "");
					break;
				case -3:
					sr.reportInfo(1,
							"pageinfo insert error!", "0", "");
					break;
				case -4:
					sr.reportInfo(1,
							"pageinfo update mainver error!", "0", "");
					break;
				case -5:
					sr.reportInfo(1,
							"fileinfo insert error!", "0", "");
					break;
				case -6:
					sr.reportInfo(1,
							"fileinfo find version error!", "0", "");
					break;
				case -7:
					sr.reportInfo(1,
							"eninfo insert error!", "0", "");
					break;
				case -8:
					sr.reportInfo(1,
							"fileinfo update error!", "0", "");
					break;
				default:
					break;
				}
			}
			// The file is copied to an error file on external storage before the delete, so a copy
			// of the broken database survives it.
			File file = new File("/data/data/com.garbelix.flash/henoandroid.db");
			if (file.exists()) {
				FileUtils.copyFile("/data/data/com.garbelix.flash/henoandroid.db", "/sdcard/GameZone/henoandroid.db_error");
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug(TAG,"reportDbError errorcode is :" + result + "!!!!!!!!!!!!!!!");
	}
	/**
	 * Runs close, report and open in that order, so the copy and delete inside reportDbError
	 * happen while the native side has the database closed.
	 */
	public static void resetHenoDb(int result)
	{
		//close old 
		Logger.debug(TAG,"resetHenoDb!!!!!");
		JniCloseDB();
		//上报heno 错误信息
		reportDbError(result);
		//建立新的heno.db
		JniOpenDB();
	}
	public static native void JniOpenDB();
	public static native void JniCloseDB();
	public static native int JniisDBOk();
	
	public static native int JniDownloadSwfOK(String aUrl, String aPath);

	public static native int JniDownloadImttDataOk(String aUrl, String aPath,
			String aVersion, int aSize, long aTime, long aVer);

	/**
	 * Unlike isNeedDownloadSwf, any answer other than 1 simply yields false, and no database reset
	 * is done.
	 */
	public static Boolean setImttSwfParam(String aUrl,
			String aid, String aType, String aCreateTime, String aValidTime, 
			String aVersion, String aName, String aSize, String aTimes, 
			String aChecksum, String aUndoKey) {
		mUrl = aUrl;
		Logger.debug("FlashPluginView", "in isNeedDownloadSwf, Url = " + aUrl + " Name = " + aName);
		int isNeedDownload = JniSetImttSwfParam(aUrl, aid, aType, aCreateTime, aValidTime,
				aVersion, aName, aSize, aTimes, aChecksum, aUndoKey);
		Logger.debug("FlashPluginView", "in isNeedDownloadSwf, isNeedDownload = " + isNeedDownload);
		return 1 == isNeedDownload ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}

	public String textFieldGetText() {
		Logger.debug("Casey", "gettext");
		return JniTextFieldGetText();
	}
	
	private native String JniTextFieldGetText();
	
	public int textFieldSetText(String aText) {
		Logger.debug("Casey", "setText");
		return JniTextFieldSetText(aText);
	}
	
	private native int JniTextFieldSetText(String aText);

	public void selectionSetIndex(int aIndex) {
		Logger.debug("Casey", "set" + aIndex);
		JniSelectionSetIndex(aIndex);
	}
	
	private native void JniSelectionSetIndex(int aIndex);
	
	/**
	 * Polls the native selection index every 10 ms until it is no longer -1; an interrupt only
	 * prints a stack trace and the polling goes on. counter records how many polls it took, so a
	 * value ready on the third try logs 3.
	 */
	public int selectionGetStartIndex() {
		Logger.debug("Casey", "get");
		int startIndex = -1;
		int counter = 0;
		do {
			try{
				Thread.sleep(10);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			startIndex = JniSelectionGetStartIndex();
			counter++;
		} while (startIndex == -1);
		Logger.debug("Casey", "get" + startIndex + "        "+counter);
		return startIndex;
	}
	
	public static void changeDBCachePath(String aNewDBPath, String aNewCachePath) {
		JniChnageDBCachePath(aNewDBPath, aNewCachePath);
	}
	
	private native int JniSelectionGetStartIndex();

	public FlashTrack(Context aContext, FlashObserver aObserver, int aWidth,
			int aHeight, float aScreenWidth, float aScreenHeight,
			int aRenderConfig) {
		// A null context leaves the track uninitialised: there is no view and no native player,
		// and iStatus stays PLAYER_NONE, so doStart does nothing. A non-null context must be an
		// Activity or the cast throws.
		if (null != aContext) {
			this.iActivity = (Activity) aContext;
			this.iObserver = aObserver;
			iWidth = aWidth;
			iHeight = aHeight;
			iRenderConfig = aRenderConfig;
			
			// The view is made before the native player, and PLAYER_INITED is set only after both
			// exist.
			createView(aScreenWidth, aScreenHeight);

			init();
			
			iStatus |= PLAYER_INITED;
		} else {
			Logger.debug(TAG, "in FlashTrack, aContext == null");
		}
	}

	private void init() {
		iHasFocus = false;
		iResume = "";
		iMemSize = MEMORY_SIZE;

		// Creates the native player at the track's size and render format; the audio object is
		// then tied to the same handle through setPosition.
		iPlayerHandle = JniPlayerNew(iWidth, iHeight, iRenderConfig);
		Logger.debug(TAG, "in init, iPlayerHandle = " + iPlayerHandle);

		iAudio = new FlashAudio();
		if (null != iAudio) {
			iAudio.setPosition(iPlayerHandle);
		}
		initValue();

	}

	/**
	 * doStart calls this again just before starting, so no earlier doStop can leave iTerminating
	 * set for the coming waitForView.
	 */
	public void initValue() {
		iWaitView = false;
		iStarted = false;
		iTerminating = false;

	}

	public void makeToast(String message, int duration) {
		Toast.makeText(iActivity, message, duration).show();
	}

	public boolean queryEngineStatus(int statusFlag) {
		// A native answer of 1 means the flag holds; any other value reads as false.
		return JniQueryEngineStatus(statusFlag) == 1 ? true : false;
	}
	
	public void refreshStage() {
		JniRefreshStage(iPlayerHandle);
	}

	public void onMotion(int aType, int actionId, int pointerCount_or_key,
			float aX, float aY, float aPressure, int aExtra) {
		// Touch input is dropped once the handle is 0 or before run has set PLAYER_RUNNING, so
		// events reach only a player inside its run loop.
		if(iPlayerHandle == 0 || !getStatus(PLAYER_RUNNING)) {
			return;
		}
		JniOnMotion(iPlayerHandle, aType, actionId, pointerCount_or_key, aX, aY,
				aPressure, aExtra);
	}

	public void onGesture(int aId, int aType, int aTaps, float aX, float aY,
			float aVel, float aPinchVal, float aRotVal) {
		JniOnGesture(iPlayerHandle, aId, aType, aTaps, aX, aY, aVel, aPinchVal, aRotVal);
	}

	public void onAccelerometerChange(long timestamp,float x, float y, float z) {
		if(iPlayerHandle == 0 || !getStatus(PLAYER_RUNNING)) {
			return;
		}
		JniOnAccelerometerChange(iPlayerHandle, timestamp, x, y, z);
	}
	
	/**
	 * Keys need only a live handle, not PLAYER_RUNNING.
	 */
	public void onKeyEvnet(int type, int code){
		if(iPlayerHandle == 0) {
			return;
		}
		JniOnKeyEvent(iPlayerHandle, type, code);
	}
	public void setMaxSize(int w, int h){
		JniSetMaxSize(iPlayerHandle, w, h);
	}
	public void onSensorKeyDown(int code) {
		JniOnSensorKeyDown(code);
	}

	public void onSensorKeyUp(int code) {
		JniOnSensorKeyUp(code);
	}

	/**
	 * True only when every bit of aStatus is set: getStatus(PLAYER_RUNNING | PLAYER_PLAYING) is
	 * true for iStatus 0x0E and false for 0x16. getStatus(0) is always true.
	 */
	public boolean getStatus(int aStatus) {
		return (iStatus & aStatus) == aStatus;
	}

	public void setContent(Context context) {
		this.iActivity = (Activity) context;
	}

	public FlashObserver getObserver() {
		return iObserver;
	}

	public String getSysFont() {
		return JniGetSysFont(iPlayerHandle);
	}

	public String getSavePath() {
		return JniGetSavePath(iPlayerHandle);
	}

	public String getUserAgent() {
		return JniGetUserAgent(iPlayerHandle);
	}

	public String getEncoding() {
		return JniGetEncoding(iPlayerHandle);
	}

	public String getCookie() {
		return JniGetCookie(iPlayerHandle);
	}

	public String getProxy() {
		return JniGetProxy(iPlayerHandle);
	}

	public String getCachePath() {
		return JniGetCachePath(iPlayerHandle);
	}

	public String getVideoPath() {
		return JniGetVideoPath(iPlayerHandle);
	}

	public int getWidth() {
		return iWidth;
	}

	public int getHeight() {
		return iHeight;
	}

	public int getErrorCode() {
		return iError;
	}

	public void setObserver(FlashObserver aObserver) {
		this.iObserver = aObserver;
	}

	public void setFlashVars(String aVars) {
		JniSetFlashVars(iPlayerHandle, aVars);
	}

	public void setCookie(String aCookie) {
		// A null cookie is skipped rather than passed to native code.
		if (null != aCookie) {
			JniSetCookie(iPlayerHandle, aCookie);
		}
	}

	public void setProxy(String aUrl, int aPort) {
		JniSetProxy(iPlayerHandle, aUrl, aPort);
	}

	public void setBgColor(int r, int g, int b, int a) {
		JniSetBgColor(iPlayerHandle, r, g, b, a);
	}

	public FlashView getView() {
		return iView;
	}

	public void setFocus() {
		if(null != iView) {
			iView.setFocus();
		}
	}
	
	public int getMemSize(){
		return iMemSize;
	}

	/**
	 * Stores the size and pushes it to the native player, so getMemSize reads back the last value
	 * set here, not a value from native code.
	 */
	public void setMemory(int aMem) {
		iMemSize = aMem;
		JniSetMemSize(iPlayerHandle, iMemSize);
	}
	
	public void setCachePath(String aPath) {
		JniSetCachePath(iPlayerHandle, aPath);
	}
	
	public void setSavePath(String aPath) {
		JniSetSavePath(iPlayerHandle, aPath);
	}
	
	public void setVideoPath(String aPath) {
		JniSetVideoPath(iPlayerHandle, aPath);
	}

	public void setSysFont(String aFont) {
		JniSetSysFont(iPlayerHandle, aFont);
	}

	public void audioStop() {
		iAudio.stopPlayback();
	}

	public void audioPause() {
		iAudio.pausePlayback();
	}

	public void audioResume() {
		iAudio.resumePlayback();
	}

	public void audioSetVolume(int aVolume) {
		iAudio.setVolume(aVolume);
	}

	public void resizeRect(int w,int h){
		// Resizing applies only while running or playing; otherwise the call is ignored and the
		// stored size stays. The new size is stored before setPostion so the draw offset is
		// centred on it.
		if ((iStatus & PLAYER_RUNNING) == PLAYER_RUNNING || (iStatus & PLAYER_PLAYING) == PLAYER_PLAYING) {
			iWidth = w;
			iHeight = h;
			setPostion();
			JniResizeRect(iPlayerHandle, w, h);
		}
	}

	public void doResume() {
		synchronized (iRequestSync) {

			// OR then XOR moves the track from paused to playing, so 0x16 becomes 0x1E and then
			// 0x0E. Audio resumes before the native command, and the stage is refreshed after it.
			if ((iStatus & PLAYER_PAUSED) == PLAYER_PAUSED) {
				iStatus |= PLAYER_PLAYING;
				iStatus ^= PLAYER_PAUSED;
				audioResume();
				JniSendCommand(PLAYER_CMD_RESUME, iPlayerHandle);
				refreshStage();
			}
		}
	}

	public void doPause() {
		synchronized (iRequestSync) {
			// Only a playing track pauses: 0x0E becomes 0x1E and then 0x16. Audio is paused before
			// the native command is sent.
			if ((iStatus & PLAYER_PLAYING) == PLAYER_PLAYING) {
				iStatus |= PLAYER_PAUSED;
				iStatus ^= PLAYER_PLAYING;
				audioPause();
				JniSendCommand(PLAYER_CMD_PAUSE, iPlayerHandle);
			}
		}
	}

	public void doStop() {
		Logger.info(TAG, "[doStop]--1  " + getView().getParent());
		synchronized (iRequestSync) {
			Logger.debug(TAG, "doStop  in FlashTrack = " + this + "iStatus = " + iStatus);
			// There is nothing to stop when run has not reached the native loop, has finished, or
			// was already stopped. If run is still waiting for the view, setting iTerminating
			// under iWaitViewSync makes waitForView return false, and run then clears the handle
			// and ends.
			if ((iStatus & PLAYER_RUNNING) != PLAYER_RUNNING
					|| (iStatus & FlashTrack.PLAYER_COMPLETED) == FlashTrack.PLAYER_COMPLETED
					|| (iStatus & FlashTrack.PLAYER_STOPPED) == FlashTrack.PLAYER_STOPPED) {
				if (iWaitView) {
					Logger.info(TAG, "[doStop] user stopped,while waiting for view!\n");
					synchronized (iWaitViewSync) {
						iTerminating = true;
					}
				}
			} else {
				Logger.info(TAG, "[doStop]--2  " + getView().getParent());
				// Marks STOPPED and clears PLAYING and PAUSED together: 0x0E becomes 0x0F and then
				// 0x07.
				iStatus |= FlashTrack.PLAYER_STOPPED;
				iStatus &= ~(FlashTrack.PLAYER_PLAYING | FlashTrack.PLAYER_PAUSED);
				stopVibrator();
				// Vibration stops before the stop command reaches the native player.
				sendCommand(PLAYER_CMD_STOP, iPlayerHandle);
				// Unless run has already finished, this thread waits on this object's monitor for
				// up to 5000 ms for run's notifyEx, which comes after the native loop returns. The
				// wait ends at the timeout in any case, and an interrupt is only logged.
				if ((iStatus & FlashTrack.PLAYER_COMPLETED) != FlashTrack.PLAYER_COMPLETED) {
					try {
						final long start = System.currentTimeMillis();
						Logger.info(TAG, "[doStop]" + "doStop: waiting ...");
						waitEx(MILLIS_WAIT_MAX);
						Logger.info(TAG, "[doStop]" + " after waiting !!out of time = " + (System.currentTimeMillis() - start));
					} catch (final InterruptedException e) {
						Logger.error(TAG, "waitForSurface: InterruptedException, " + e.getMessage());
					}
				}
			}
            Logger.debug(TAG, "doStop  out FlashTrack = " + this);
		}

	}

	/**
	 * Needs PLAYER_INITED, which only a constructor given a non-null context sets. A negative
	 * JniStartPlayer result leaves the thread unstarted and the status bits as they were.
	 */
	public void doStart(String aFlashName, FlashInfo aFlashInfo) {

		if ((iStatus & PLAYER_INITED) == PLAYER_INITED) {
            Logger.debug( TAG, "doStart  in FlashTrack = " + this );
			iFlashName = aFlashName;
			mFlashInfo = aFlashInfo;
			initValue();
			if (JniStartPlayer(iPlayerHandle, iFlashName) >= 0) {
				iStatus |= PLAYER_PLAYING;
				// Thread.start succeeds once per object, so a second successful doStart on the
				// same track throws IllegalThreadStateException.
				this.start();
                Logger.debug( TAG, "doStart out FlashTrack = " + this );
			}
		}
	}

	@Override
	public void run() {
		Logger.debug( TAG, "run  in FlashTrack = " + this );
		iError = 0;

		Logger.info(TAG, "[run]" + "begin thread run");
		Logger.info(TAG, "[run] iStatus " + iStatus);
		
		// Without PLAYER_PLAYING, which only a successful doStart sets, the thread takes the
		// ERROR_NOT_REAL_RUN path.
		if ((iStatus & PLAYER_PLAYING) == PLAYER_PLAYING) {
			iWaitView = true;
			// Blocks until the view's pixel buffer exists, the view is detached, or doStop sets
			// iTerminating.
			if (waitForView()) {
				Logger.info(TAG, "[run]" + "in thread run,after waitforview");
				iWaitView = false;
				
				// The draw position is centred before JniPlayerRun is entered.
				setPostion();

				audioStart();

				iStatus |= FlashTrack.PLAYER_RUNNING;
				// JniPlayerRun runs on this thread. When it returns, audio stops, RUNNING is
				// cleared by XOR (it was set just before), COMPLETED is added and the handle drops
				// to 0. ERROR_NOT_ENTRY_ENGINE gets JniOnPreErrorProc first and then stays silent
				// in showErrorMsg.
				iError = JniPlayerRun(iPlayerHandle);
				if(iError == ERROR_NOT_ENTRY_ENGINE) {
					JniOnPreErrorProc(iPlayerHandle);
				}
				audioStop();

				iStatus ^= FlashTrack.PLAYER_RUNNING;
				iStatus |= FlashTrack.PLAYER_COMPLETED;
				showErrorMsg(iError);
				iPlayerHandle = 0;
				
			} else {
				// The view never became ready, so the native side gets its error call, the handle
				// and audio position are cleared, and iStatus resets to PLAYER_NONE. Returning
				// here skips the notifyEx at the end; doStop does not wait in this case because
				// RUNNING was never set.
				JniOnPreErrorProc(iPlayerHandle);
				iWaitView = false;
				iPlayerHandle = 0;
				if (null != iAudio) {
					iAudio.setPosition(0);
				}
				iStatus = FlashTrack.PLAYER_NONE;
				if (iView.isDetached()) {
					showErrorMsg(ERROR_VIEW_DETACHED);
				}
				return;
			}
		} else {
			// Reached only when doStart did not mark PLAYING. It cleans up as above, and
			// ERROR_NOT_REAL_RUN posts FinishTask to the UI thread.
			Logger.info(TAG,"[run] ERROR_NOT_REAL_RUN!!! ");
			JniOnPreErrorProc(iPlayerHandle);
			iPlayerHandle = 0;
			if (null != iAudio) {
				iAudio.setPosition(0);
			}
			iStatus = FlashTrack.PLAYER_NONE;
			showErrorMsg(ERROR_NOT_REAL_RUN);
			
		}
		// Wakes a doStop waiting in waitEx; this line is also reached on the not-playing path.
		notifyEx();

		Logger.info(TAG, "[run]" + "********exit now: done");
        Logger.debug( TAG, "run  out FlashTrack = " + this );
	}

	/**
	 * A nonzero error drops the handle so that guarded input and view calls stop reaching native
	 * code, detaches audio, and sets COMPLETED so a later doStop skips both its stop command and
	 * its wait.
	 */
	public void onErrorCB(int aError) {
		Logger.verbose(TAG, "[onErrorCB]onErrorCB in, nError:" + aError);
		if (aError != ERROR_NONE) {
			iPlayerHandle = 0;
			if (null != iAudio) {
				iAudio.setPosition(0);
			}
			iStatus |= FlashTrack.PLAYER_COMPLETED;
		}
	}

	/**
	 * Type 1 turns the activity's sensors on and any other value turns them off; iActivity must be
	 * a PlayerActivity.
	 */
	public void switchGravity(int aType) {
		Logger.verbose(TAG, "switchGravity, type = " + aType);
		boolean isNeedEnSensor = (aType == 1 ? true : false);
		((PlayerActivity)iActivity).enableSensor(isNeedEnSensor);
	}

	/**
	 * Returns true only when a surface arrived and no stop was requested. The check under
	 * iWaitViewSync pairs with doStop's write of iTerminating under the same lock. A failed
	 * surface wait is retried unless the view reports itself detached.
	 */
	public boolean waitForView() {
		boolean result = false;
		while (!iTerminating) {
			if (waitForSurface()) {
				synchronized (iWaitViewSync) {
					if (!iTerminating)
						result = true;
				}
				return result;
			} else if (iView.isDetached()) {
				return result;
			} else {
				Logger.info(TAG, "[waitForView]deviceYield: waitForSurface failed.. looping");
			}
		}
		// This point is reached only after iTerminating was seen true, in which case result stays
		// false.
		if (!iTerminating)
			result = true;
		return result;
	}

	/**
	 * Waits on this object's monitor for up to 5000 ms when the view has no pixel buffer yet, and
	 * a notify on this track ends the wait early. If the pixels are still null afterwards, the
	 * view is marked detached and its bitmap, pixel buffers, the shared last-pixels reference and
	 * its focus flag are cleared.
	 */
	private boolean waitForSurface() {
		boolean isOK = false;

		Logger.info("FlashView", "waitForSurface: " + this);
		synchronized (this) {
			if (iView.iPixels == null) {
				try {
					wait(5000);
				} catch (InterruptedException e) {
					Logger.info("FlashView", "waitForSurface: InterruptedException");
					return isOK;
				}
			}
			if (iView.iPixels != null) {
				isOK = true;
			} else {
				Logger.info("FlashView", "waitForSurface: signalled early");
				iView.iViewDetached = true;
				iView.iBitmap = null;
				iView.iPixels = null;
				FlashView.g_PixelsLast = null;
				iView.setFocus = false;
			}
			return isOK;
		}
	}
	
	/**
	 * Polls every 100 ms for at most aCount checks, so aCount 30 gives up after about 3 s. It
	 * returns nothing, so callers must check the pixels themselves.
	 */
	public void waitForView(int aCount) {
		int cnt = 0;
		while (cnt < aCount) {
			if (iView.getiPixels() == null) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
			cnt++;
		}
	}
	
	private static native void JniSetLogMode(int mode);

	public static void setLogMode(int mode) {
		Logger.debug(TAG, "logMode = " + mode);
		JniSetLogMode(mode);
	}

	/**
	 * Any thread waiting on the old view's monitor is woken before the view is replaced.
	 */
	public void setView(FlashView aView) {
		if (iView != null) {
			synchronized (iView) {
				if (iView != null) {
					iView.notify();
				}
			}
		}
		iView = aView;
	}

	public void setView(FlashView aView, int x, int y) {
		if (iView != null) {
			synchronized (iView) {
				if (iView != null) {
					iView.notify();
				}
			}
		}
		iView = aView;
	}

	public void onFocusChanged(boolean aFocus) {
		// Focus is recorded under iResume's lock, and gaining focus wakes one thread waiting on
		// iResume.
		synchronized (iResume) {
			iHasFocus = aFocus;
			Logger.info("FlashTrack", "onFocusChanged: " + aFocus);
			if (iHasFocus) {
				iResume.notify();
			}
		}
	}

	/**
	 * wait must own this object's monitor. These synchronized helpers and notifyEx share that
	 * monitor with waitForSurface and getLocationInfo, so a notifyEx can wake any one of those
	 * waiters.
	 */
	public synchronized void waitEx(long aMillis) throws InterruptedException {
		wait(aMillis);
	}

	public synchronized void waitEx() throws InterruptedException {
		wait();
	}

	public synchronized void notifyEx() {
		notify();
	}

	/**
	 * Maps an error code to an optional statistics report and an optional toast. The report uses
	 * category 5 and is tagged with the game id and action name from the FlashInfo given to
	 * doStart; the toast is shown on the UI thread. Some codes also post a task to the UI thread.
	 */
	private void showErrorMsg(int aError) {
		String tips = null;
		String report = null;
		
		Logger.error(TAG, "show error msg : code = " + aError);
		
		StatisticsReporter sr = (StatisticsReporter) AppEngine.getInstance()
				.getComponent((byte) 1);
		
		switch (aError) {
		case ERROR_NOT_REAL_RUN:
			iActivity.runOnUiThread(new FinishTask(this));
			report = "player without call JniPlayerRun";
			break;
		case ERROR_NOT_ENTRY_ENGINE:
			// Returns before any report or toast; run has already passed this code to
			// JniOnPreErrorProc.
			return;
		case ERROR_NONE:
			break;
		case ERROR_AUTHORIZATION_CHECK_FAILED:
			tips = TIPS_AUTHORIZATION_CHECK_FAILED;
			report = "player authorization check failed";
			break;
		case ERROR_NOT_SUPPORTED:
			tips = TIPS_NOT_SUPPORT;
			report = "player not supported";
			break;
		case ERROR_MEMORY_LIMITED:
			tips = TIPS_MEMORY_NOT_ENOUGH;
			report = "memory limited";
			break;
		case ERROR_LOAD_FAILED:
			tips = TIPS_LOAD_FAILED;
			report = "player load failed";
			iActivity.runOnUiThread(new ExitTrackTask(this));
			break;
		// There is no break, so ERROR_NOT_READY falls into ERROR_FATAL and gets both its report
		// and the failure tip, while ERROR_FATAL alone gets only the tip.
		case ERROR_NOT_READY:
			report = "palyer not ready";
		case ERROR_FATAL:
			tips = TIPS_FAILED;
			break;
		case ERROR_VIEW_DETACHED:
			iActivity.runOnUiThread(new CloseStageTask(this));
			report = "view detached";
			break;
		default:
			// Unlisted codes below -20, such as -30, get the restricted-playback tip without a
			// report; an unlisted code such as -10 gets neither.
			if (aError < -20) {
				tips = TIPS_CHECK_OUT;
			}
			break;
		}
		
		if (null != report) {
			sr.reportInfo(5, report, mFlashInfo.gameId, mFlashInfo.actionName);
		}
		

		if (null != tips) {
			// The toast task carries the error code as well as the text.
			ToastNotifyTask task = new ToastNotifyTask(this, aError);
			task.message = tips;
			iActivity.runOnUiThread(task);
		}
	}
	
	private native void JniClearEvents();

	public void setLandscape(int num) {
		// The view is changed only while a live player is in its run loop and not stopped.
		if (iView != null && iPlayerHandle != 0 && getStatus(PLAYER_RUNNING) && !getStatus(PLAYER_STOPPED)) {
			iView.setLandscape(num);
		}
	}
	
	private void showInput() {
		if (iView != null && iPlayerHandle != 0 && getStatus(PLAYER_RUNNING) && !getStatus(PLAYER_STOPPED)) {
			iView.showInput();
		}
	}

	/**
	 * The manager is fetched once and kept. A HIDE request does nothing further. A SHOW request
	 * shows the input only if iInput is set, and it clears iInput first, so later SHOW requests
	 * are ignored until enableInput. Other values are ignored, and any exception only prints a
	 * stack trace.
	 */
	public void showInputMethod(int aIme) {
		
		try {
			if ( null == iImm ) {
				iImm = (InputMethodManager)iActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			}
			switch (aIme) {
			case HIDE_INPUTMETHOD:
				break;
			case SHOW_INPUTMETHOD:
				if (iInput) {
					disableInput();
					showInput();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enableInput() {
		iInput = true;
	}

	public void disableInput() {
		iInput= false;
	}

	String locationInfo = "";

	/**
	 * Posts LocationLoadTask to the UI thread, then waits on this object with no timeout.
	 * locationInfo is returned as it stands when notifyEx wakes the caller. This object's monitor
	 * is held from the post to the wait, so the task's notifyEx cannot come before the wait.
	 */
	public String getLocationInfo() {
		Logger.info(TAG, "[getLocationInfo]");
		synchronized (this) {
			iActivity.runOnUiThread(new LocationLoadTask(this));
		
			try {
				waitEx();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		Logger.info(TAG, "locationInfo:" + locationInfo);

		return locationInfo;
	}

	public int onNewPage(String aUrl, String aTarget,
			String aUrlVars, String aMethod) { 
		
		Logger.info(TAG, "[openUrl] Url:" + aUrl);
		Logger.info(TAG, "[openUrl] Target:" + aTarget);
		Logger.info(TAG, "[openUrl] UrlVars:" + aUrlVars);
		Logger.info(TAG, "[openUrl] Method:" + aMethod);
		
		// The observer receives the request unchanged, and the method answers 0 whether or not an
		// observer is set.
		if (null != iObserver) {
			iObserver.onResult(aUrl, aTarget, aUrlVars, aMethod);
		}
		return 0;
	}
	
	public int onLoadMovie(String aUrl, int aHeight, int aWidth,
			 String aUrlVars, byte[] aUrlData, 
			 String aMethod, String aPostData, int aDataLen) {
		
		Logger.info(TAG, "[onLoadMovie]aUrl:" + aUrl);

		if ( null != iObserver ) {
			FlashObserver observer = iObserver;
		}
		return 0;
	}
	
	private native String JniGetEncoding(int aPlayerHandle);
	
	private native String JniGetSavePath(int aPlayerHandle);
	
	private native String JniGetVideoPath(int aPlayerHandle);
	
	private native String JniGetSysFont(int aPlayerHandle);
	
	private native String JniGetProxy(int aPlayerHandle);
	
	private native String JniGetCachePath(int aPlayerHandle);
	
	private native void JniSetCachePath(int aPlayerHandle, String aPath);

	private native String JniGetCookie(int aPlayerHandle);

	private native String JniGetUserAgent(int aPlayerHandle);

	private native void JniSetSysFont(int aPlayerHandle, String aName);

	private native void JniSetBgColor(int aPlayerHandle, int r, int g, int b,
			int a);

	private native void JniSetCookie(int aPlayerHandle, String aCookie);

	private native void JniSetProxy(int aPlayerHandle, String aUrl, int aPort);
	
	private native void JniSetMemSize(int aPlayerHandle, int aMem);
	
	private native void JniSetSavePath(int aPlayerHandle, String aPath);
	
	private native void JniSetVideoPath(int aPlayerHandle, String aPath);

	private native void JniSetFlashVars(int aPlayerHandle, String aVars);

	private native int JniStartPlayer(int aPlayerHandle, String aPath);

	private native int JniPlayerRun(int nHandle);
	
	private static native void JniOnPreErrorProc(int nHandle);

	private native int JniPlayerNew(int aWidth, int aHeight, int aRenderConfig);

	private native void JniOnMotion(int aPlayerHandle, int aTouchType, int actionId, int pointerCount_or_key, float aX,
			float aY, float aPressure, int aExtra);

	private native void JniOnGesture(int aPlayerHandle, int aId, int aType, int aTaps, float aX,
			float aY, float aVel, float aPinchVal, float aRotVal);

	private native void JniOnAccelerometerChange(int aPlayerHandle, long aInterval, float aX, float aY,float aZ);

	private native void JniRefreshStage(int aPlayerHandle);
	
	private native void JniOnKeyEvent(int aPlayerHandle, int aType, int aCode);
		
	private native void JniResizeRect(int aPlayerHandle, int aWidth, int aHeight);

	private native void JniSendCommand(int aCmd, long aPlayerHandle);

	private native int JniQueryEngineStatus(int aFlag);

	private native void JniSetMaxSize(int aPlayerHandle, int aWidth, int aHeight);
	
	private static native int JniIsLandscape(String aUrl);

	private native void JniOnSensorKeyDown(int code);

	private native void JniOnSensorKeyUp(int code);
	
	private static native void JniChnageDBCachePath(String aNewDBPath, String aNewCachePath);
	
	private static native void JniChangeDBCachePathByUrl(String aUrl, String aNewDBPath, String aNewCachePath);
	
	public Application getApplication() {
		Application app = iActivity.getApplication();
		Logger.info(TAG, "[getApplication]app.getPackageName():" + app.getPackageName());
		return app;
	}

	/**
	 * Picks a memory budget from total device RAM. The first line of /proc/meminfo is split on
	 * whitespace, and field 1, a count in kB, is multiplied by 1024 to give bytes. For 262144 kB
	 * that is 268,435,456 bytes, which is below the 350 MB bound, so 48 MB is returned.
	 */
	public int getMMGCSize() {
        String load = "";
        long memSize = 0;  

        try {  
                FileReader reader = new FileReader("/proc/meminfo");
                BufferedReader br = new BufferedReader(reader, 8192);
                load = br.readLine();
                if (null != load) {
                	String[] args = load.split("\\s+");
                	for (String string : args) {
                		Logger.info(load, string +"\t");
					}
                	memSize = Integer.valueOf(args[1]).intValue() * 1024L;//获取内存大小,load保存meminfo信息：MemTotal:          16096 kB
                	br.close();
                }
        } catch (Exception e) {  
        }
        
        int mmgcSize;
        
        Logger.debug(TAG, "-----------------initial_memory:" + memSize);
        
        // The bounds are in bytes: under 100 MB gives 24 MB, under 170 MB gives 42 MB, under 350
        // MB gives 48 MB, and anything larger gives 64 MB. A failed read leaves memSize at 0 and
        // so lands in the 24 MB tier.
        if (memSize < 100 * 1024 * 1024) {
        	mmgcSize = 24 * 1024 * 1024;
		} else if (memSize < 170 * 1024 * 1024) {
			mmgcSize = 42 * 1024 * 1024;
		} else if (memSize < 350 * 1024 * 1024) {
			mmgcSize = 48 * 1024 * 1024;
		} else {
			mmgcSize = 64 * 1024 * 1024;
		}
        
        Logger.debug(TAG, "-----------------mmgc:" + mmgcSize);

		return mmgcSize;
	}
	
	/**
	 * Build.VERSION.SDK is a string, and if it fails to parse, version stays 0 and the
	 * single-touch FlashView is chosen. API levels below ECLAIR_0_1 get FlashView and the rest get
	 * MultiTouchFlashView. Nothing is made when no activity is set.
	 */
	public void createView(float aWidth, float aHeight) {
		if (null != iActivity) {
			int version = 0;
			try {
				version = Integer.parseInt(Build.VERSION.SDK);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if ( version < Build.VERSION_CODES.ECLAIR_0_1 ) {
				iView = new FlashView(iActivity, this, false, aWidth, aHeight);
			} else {
				iView = new MultiTouchFlashView(iActivity, this, aWidth, aHeight);
			}
		}
	}

	private void sendCommand(int aCmd, long aPlayerHandle) {
		JniSendCommand(aCmd, aPlayerHandle);
	}

	/**
	 * Centres the content in the view's maximum area: with a maximum of 800x480 and a 640x480
	 * track, drawX = (800 - 640) / 2 = 80 and drawY = 0. Content larger than the area gives a
	 * negative offset.
	 */
	private void setPostion() {
		int drawX = (iView.getMaxWidth() - iWidth) / 2;
		int drawY = (iView.getMaxHeight() - iHeight) / 2;
		iView.setDrawPos(drawX, drawY);
	}

	private void audioStart() {
		iAudio.startPlayback();
	}
	
	public int getHandle() {
		return iPlayerHandle;
	}
	
	public int getAudioStatus() {
		return iAudio.getStatus();
	}
	
	public int getAudioVolume() {
		return iAudio.getVolume();
	}
	
	/**
	 * Widens each int duration to long as Vibrator.vibrate requires. repeat is the pattern index
	 * to loop from, and -1 means the pattern plays once.
	 */
	public void startVibrator(int repeat, int[] pattern) {
		Logger.debug(TAG, "in startVibrator, repeat = " + repeat);
		long tmpPattern[] = new long[pattern.length];
		for (int index = 0; index < pattern.length; index++) {
			tmpPattern[index] = pattern[index];
		}
		
		// 触发震动
		Vibrator vibrator = (Vibrator) iActivity.getSystemService(Context.VIBRATOR_SERVICE); 
		vibrator.vibrate(tmpPattern, repeat);
	}
	
	/**
	 * doStop calls this so that a repeating pattern ends when the game is stopped.
	 */
	public void stopVibrator() {
		Logger.debug(TAG, "in stopVibrator");
		Vibrator vibrator = (Vibrator) iActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
	}
	
}
