/*
 * Tracks touches on the float window and drags it once the finger has moved more than 20 pixels on
 * either axis from the down point.
 */
package com.garbelix.flash.ui.downloadfloat;

import android.view.MotionEvent;
import android.view.View;

import com.garbelix.flash.device.PhoneInfo;

/**
 * Listener responsible for moving float win view.
 */
final class DragTouchListener implements View.OnTouchListener {

	final DownloadFloatWin owner;

	DragTouchListener(DownloadFloatWin owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		owner.rawX = event.getRawX();
		// Y is reduced by the status bar height, the same adjustment used for defaultY, so it
		// matches the window's coordinate space.
		owner.rawY = event.getRawY() - PhoneInfo.getStatusBarHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			owner.touchOffsetX = event.getX();
			owner.touchOffsetY = event.getY();
			owner.downRawX = (int) owner.rawX;
			owner.downRawY = (int) owner.rawY;
			owner.moved = false;
			break;
		case MotionEvent.ACTION_UP:
			owner.touchOffsetX = owner.touchOffsetY = 0f;
			break;
		case MotionEvent.ACTION_MOVE:
			// Below the threshold the window stays still. For example, moving from (100, 100) to
			// (115, 118) does not drag, but moving to (121, 100) does.
			if (Math.abs(owner.rawX - owner.downRawX) > 20
					|| Math.abs(owner.rawY - owner.downRawY) > 20) {
				owner.moved = true;
				owner.moveTo(owner.rawX, owner.rawY);
			}
			break;
		}
		// Returning false lets the view's own handling continue, so taps still trigger the root
		// view's click listener.
		return false;
	}

}
