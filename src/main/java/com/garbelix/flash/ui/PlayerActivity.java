/*
 * Builds a full-screen stage sized to the screen, creates and starts the FlashTrack, then relays
 * lifecycle, focus, key and accelerometer events to it. Engine requests, such as text input and
 * opened URLs, are posted to the handler as messages 1 and 2. PlayerScreenUnlockReceiver resumes
 * the track after an unlock. onDestroy unregisters the receiver, turns the sensor off, stops the
 * track and clears the static player, in that order.
 */
package com.garbelix.flash.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.flash.FlashObserver;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.ui.base.BaseActivity;
import com.garbelix.flash.ui.base.DialogHelper;

/**
 * Plays a downloaded flash game. Started with the key_flashInfo extra; the track is built with
 * this activity as its Context, and the activity is the track's observer.
 */
public class PlayerActivity extends BaseActivity implements FlashObserver, SensorEventListener {

	/**
	 * The live track, read by the input dialog callbacks. Cleared in onDestroy.
	 */
	public static FlashTrack player;

	/**
	 * Set once in initViews from the intent; its orientation, flashVars, cookie and flashUrl drive
	 * the whole setup.
	 */
	FlashInfo flashInfo;
	/**
	 * This activity's own track. A newer player may already have replaced the static one when
	 * this activity is destroyed.
	 */
	private FlashTrack track;
	private RelativeLayout stage;
	private Handler handler = new PlayerMessageHandler(this);
	/**
	 * Kept so onDestroy can unregister it; it is null before initViews and after onDestroy.
	 */
	private BroadcastReceiver unlockReceiver = null;
	/**
	 * True only while this listener is registered, so repeated enable or disable calls do nothing.
	 */
	private boolean sensorOn = false;

	@Override
	public final void initViews() {
		flashInfo = (FlashInfo) getIntent().getExtras().get("key_flashInfo");
		Logger.debug("PlayerActivity", "[initViews] flashInfo=" + flashInfo);
		// ActionLauncher compares later launches against the game shown here.
		AppEngine.getInstance().getLauncher().onFlashInfoReceived(flashInfo);

		// Android requires window features to be requested before setContentView, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// As in FlashView.setLandscape: above 0 is landscape.
		setRequestedOrientation(flashInfo.orientation > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		stage = new RelativeLayout(this);
		setContentView(stage);

		// The 480x320 stage is scaled to fit the screen in the requested orientation, keeping its
		// aspect. The track gets the zoomed size so the content is drawn at 0,0 of the view.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int longSide = Math.max(dm.widthPixels, dm.heightPixels);
		int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
		// The sides follow the requested orientation, not how the device is held now. A 720x1280
		// screen in landscape gives screenW 1280 and screenH 720.
		int screenW = flashInfo.orientation > 0 ? longSide : shortSide;
		int screenH = flashInfo.orientation > 0 ? shortSide : longSide;
		// The smaller ratio makes both sides fit. For 1280x720, zoom = min(2.667, 2.25) = 2.25,
		// giving width 1080 and height 720. For portrait 720x1280, zoom = min(1.5, 4.0) = 1.5,
		// giving width 720 and height 480.
		float zoom = Math.min((float) screenW / 480, (float) screenH / 320);
		// The mask clears the two low bits, rounding the width down to a multiple of 4, so 723
		// becomes 720. The height is not rounded.
		int width = (int) (480 * zoom) & 0xFFFFFC;
		int height = (int) (320 * zoom);

		track = new FlashTrack(this, this, width, height, zoom, zoom,
				FlashTrack.RENDER_CONFIG_RGB565);
		// The static player is published only once the track exists, and onDestroy clears it only
		// if it still points to this track.
		player = track;
		track.setFlashVars(flashInfo.flashVars);
		track.setCookie(flashInfo.cookie);
		track.setMemory(track.getMMGCSize());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Centering splits any leftover screen area into equal margins.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		stage.addView(track.getView(), params);

		unlockReceiver = new PlayerScreenUnlockReceiver(this);
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.USER_PRESENT");
		registerReceiver(unlockReceiver, screenFilter);

		// The track starts last, after its view is attached and the unlock receiver is registered.
		track.doStart(UrlUtils.getPrivateCachePath(flashInfo.flashUrl), flashInfo);
	}

	@Override
	public final byte getPageType() {
		return 99;
	}

	/**
	 * Called from the engine thread (switchGravity); the accelerometer events go to the track.
	 */
	public void enableSensor(boolean on) {
		SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (on && !sensorOn) {
			// registerListener returns false, for example when there is no accelerometer. sensorOn
			// then stays false, so a later enable tries again.
			sensorOn = sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		} else if (!on && sensorOn) {
			// This removes the listener from every sensor it was registered for.
			sm.unregisterListener(this);
			sensorOn = false;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events that arrive after onDestroy find track null and are dropped.
		if (track != null) {
			track.onAccelerometerChange(event.timestamp, event.values[0], event.values[1],
					event.values[2]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The engine asks for text input; message 1 opens the input dialog.
	 */
	public void notifyRefresh() {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Lays out the flash view again inside the stage that holds it.
	 */
	public void updateViewLayout(View view, RelativeLayout.LayoutParams params) {
		stage.updateViewLayout(view, params);
	}

	/**
	 * Input stays off while the dialog is open; both dialog outcomes enable it again.
	 */
	void onInputPending() {
		track.disableInput();
	}

	void engineResume() {
		track.doResume();
	}

	void exitPlayer() {
		track.doStop();
		finish();
	}

	/**
	 * A page opened by the game: message 2 routes the url and closes the player.
	 */
	@Override
	public void onResult(String url, String target, String urlVars, String method) {
		// The four values travel under the keys openUrl, target, urlVars and method for the
		// handler to read.
		Bundle bundle = new Bundle();
		bundle.putString("openUrl", url);
		bundle.putString("target", target);
		bundle.putString("urlVars", urlVars);
		bundle.putString("method", method);
		handler.obtainMessage(2, bundle).sendToTarget();
	}

	@Override
	public void onError() {
		// onError and onCancel both just close the activity, and onDestroy then stops the track.
		finish();
	}

	@Override
	public void onCancel() {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (track != null) {
			track.doPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the keyguard shows, PlayerScreenUnlockReceiver resumes after the unlock.
		KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (track != null && !km.inKeyguardRestrictedInputMode()) {
			engineResume();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (track != null) {
			track.onFocusChanged(hasFocus);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back never closes the player directly. The key is consumed, and the exit dialog
			// decides through PlayerTaskCallback.
			DialogHelper.showExitDialog(this, new PlayerTaskCallback(this));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Logger.debug("PlayerActivity", "onDestroy");
		if (unlockReceiver != null) {
			// The field is nulled after unregistering, so the receiver is unregistered at most
			// once.
			unregisterReceiver(unlockReceiver);
			unlockReceiver = null;
		}
		enableSensor(false);
		if (track != null) {
			// A second stop finds the track stopped and returns at once.
			track.doStop();
			if (player == track) {
				player = null;
			}
			track = null;
		}
		super.onDestroy();
	}
}
