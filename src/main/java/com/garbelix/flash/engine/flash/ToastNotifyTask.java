/*
 * Shows message as a short toast, then reports negative codes to the observer: onCancel for
 * ERROR_LOAD_FAILED and onError for any other. Zero or positive codes only show the toast.
 */
package com.garbelix.flash.engine.flash;

import android.widget.Toast;

/**
 * 任务：Toast提示并通知观察者
 * 
 */
final class ToastNotifyTask implements Runnable {

	final FlashTrack track;

	private final int code;
	
	String message;

	ToastNotifyTask(FlashTrack track, int errorCode) {
		this.track = track;
		this.code = errorCode;
		this.message = null;
		
	}

	@Override
	public final void run() {
		Toast.makeText(track.iActivity, message, Toast.LENGTH_SHORT).show();
		if (code < 0) {
			if (FlashTrack.ERROR_LOAD_FAILED == code) {
				track.iObserver.onCancel();
			} else {
				track.iObserver.onError();
			}
		}
	}
}
