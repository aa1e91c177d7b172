/*
 * FlashView variant that reports each pointer to the track with its pointer index and then returns
 * the gesture detector's result for the event. Focus is taken on the first touch, not at
 * construction. Pointer 0 also gets the single-touch motion, down and up events.
 */
package com.garbelix.flash.engine.flash;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 
 * 多点触控FlashView
 *  
 */
public final class MultiTouchFlashView extends FlashView {

	/**
	 * Last position sent as TOUCH_TYPE_MOTION for pointer 0; a move that leaves it unchanged sends
	 * no motion event.
	 */
	private int lastX = 0, lastY = 0;

	public MultiTouchFlashView(Activity activity, FlashTrack track, float wzoom,
			float hzoom) {
		super(activity, track, false, wzoom, hzoom);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.garbelix.flash.engine.flash.FlashView#onTouchEvent(android.view
	 * .MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent ev) {

		if (iBeginMenu) {
			// 调用父方法
			return super.onTouchEvent(ev);
		} else {
			if (!setFocus) {
				setFocus();
				setFocus = true;
			}

			// A move reports every pointer in the event; a down or up only the pointer that went
			// down or up. Each is tagged with its own index.
			int count = ev.getPointerCount();

			for (int i = 0; i < count; i++) {
				int posX = (int) ev.getX(i) - iPosx;
				int posY = (int) ev.getY(i) - iPosy;
				float size = ev.getSize(i);
				float pressure = ev.getPressure(i);

				// ACTION_MASK strips the pointer-index bits, so a finger going down or up at any
				// index lands in these cases.
				switch (ev.getAction() & MotionEvent.ACTION_MASK) {
				case (MotionEvent.ACTION_DOWN):
				case (MotionEvent.ACTION_POINTER_DOWN):
					if (i != ev.getActionIndex()) {
						break;
					}
					// For example, a second finger going down at index 1 sends only MOTION_BEGIN
					// with index 1; the first finger sends MOTION, DOWN and MOTION_BEGIN.
					if (i == 0) {
						iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION, posX, posY, size,
								size, pressure, i);
						iTrack.onMotion(FlashTrack.TOUCH_TYPE_DOWN, posX, posY, size,
								size, pressure, i);
					}
					iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_BEGIN, posX, posY,
							size, size, pressure, i);
					break;
				case (MotionEvent.ACTION_MOVE):
					// Only pointer 0 sends MOTION and updates the last position; MOTION_MOVE goes
					// out for every pointer on each move.
					if (lastX != posX || lastY != posY) {
						if (i == 0) {
							iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION, posX, posY, size,
									size, pressure, i);
							lastX = posX;
							lastY = posY;
						}
					}
					iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_MOVE, posX, posY, size,
							size, pressure, i);
					break;
				case (MotionEvent.ACTION_UP):
				case (MotionEvent.ACTION_POINTER_UP):
					if (i != ev.getActionIndex()) {
						break;
					}
					if (i == 0) {
						iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION, posX, posY, size,
								size, pressure, i);
						iTrack.onMotion(FlashTrack.TOUCH_TYPE_UP, posX, posY, size, size,
								pressure, i);
					}
					iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_END, posX, posY, size,
							size, pressure, i);
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				case (MotionEvent.ACTION_OUTSIDE):
					break;
				}

			}
			return mGestureDetector.onTouchEvent(ev);
		}
	}
	
}
