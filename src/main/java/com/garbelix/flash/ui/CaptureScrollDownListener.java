/*
 * Click listener that fakes a vertical drag on the previous activity's window. It sends one down
 * event, 100 move events and one up event straight to that window's decor view, all at the same x,
 * with the pointer moving down the screen. Nothing happens if the stack has no previous activity.
 */
package com.garbelix.flash.ui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.base.BaseActivity;

final class CaptureScrollDownListener implements View.OnClickListener {

    final CaptureActivity activity;

    CaptureScrollDownListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity previous = ((ActivityStack) AppEngine.getInstance().getComponent((byte) 10)).getPrevious();
        if (previous == null)
            return;
        Logger.debug("CaptureActivity", "activity.activityId() = " + previous.getPageType());
        View decorView = previous.getWindow().getDecorView();
        // isScrollView is only logged; events are dispatched whether or not the decor view is a
        // ScrollView.
        boolean isScrollView = decorView instanceof ScrollView;
        Logger.debug("CaptureActivity", "view instanceof ScrollView = " + isScrollView);
        decorView.setFocusable(true);
        decorView.setClickable(true);
        // Each event is obtained with its down time and event time both set to the current uptime,
        // rather than one shared down time for the gesture.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        // ACTION_DOWN at x 248, y 303.
        MotionEvent touchEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, 248F, 303F, 0);
        decorView.dispatchTouchEvent(touchEvent);
        float y = 303F;
        int i = 0;
        // Simulated drag: move the pointer step by step
        while (i < 100) 
        {
            y++;
            downTime = SystemClock.uptimeMillis();
            eventTime = SystemClock.uptimeMillis();
            // Y grows by 1 each step, from 304 to 403 over 100 steps.
            MotionEvent moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, 248F, y, 0);
            decorView.dispatchTouchEvent(moveEvent);
            i++;
        }
        downTime = SystemClock.uptimeMillis();
        eventTime = SystemClock.uptimeMillis();
        // ACTION_UP one pixel past the last move, at y 404.
        touchEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, 248F, y + 1.0F, 0);
        decorView.dispatchTouchEvent(touchEvent);
    }
}
