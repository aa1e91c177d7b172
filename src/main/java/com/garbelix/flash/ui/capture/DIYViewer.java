/*
 * Full-view overlay for choosing a crop rectangle. onDraw shades the area outside the box (left,
 * top, right, bottom) and outlines the box itself, and touches drag one corner or move the whole
 * box. ACTION_DOWN picks a mode: MOVE_ALL near the centre, otherwise the nearest corner. MOVE
 * events apply that mode, and ACTION_UP applies it one last time and resets it. getRect clamps the
 * box to the last drawn canvas size and scales it to image pixels. The context must be a
 * CaptureActivity, because hideControls runs on touch down and showControls on touch up.
 */
package com.garbelix.flash.ui.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.flash.ui.CaptureActivity;

public class DIYViewer extends View{
	Context context = null;
    
	/**
	 * 在绘图中提出Paint对象以提高速度
	 */
	private Paint fillPaint = null;
    private Paint strokePaint = null;
    
    /**
     * 定义选择框的4个点，专用于Canvas绘图
     */
    float left = 100;
    /**
     * Box edges in view pixels. After each move they are ordered so that left ≤ right and top ≤
     * bottom, but they can lie outside the view until getRect clamps them.
     */
    float top = 100;
    float right = 300;
    float bottom = 300;
    
    /**
     * 画布的宽度和高度，用于对选择框坐标进行标准化
     */
    float width = 480;
    /**
     * onDraw overwrites these with the canvas size, so the 480 by 800 defaults matter only if
     * getRect runs before the first draw.
     */
    float height = 800;
    
    /**
     * 选择框的拖动模式：四个角或整个选择框，0xFF00 表示未设置
     */
    private static final int MOVE_LEFT_TOP = 0xFF01;
    private static final int MOVE_RIGHT_TOP = 0xFF02;
    private static final int MOVE_LEFT_BOTTOM = 0xFF03;
    private static final int MOVE_RIGHT_BOTTOM = 0xFF04;
    private static final int MOVE_ALL = 0xFF05;
    /**
     * The drag mode carries across the events of one gesture; 0xFF00 means no mode, and moveRect
     * then only runs its ordering swaps.
     */
    private int touchMode = 0xFF00;
    	
	public DIYViewer(Context c){
		super(c);
		context = c;
		initPaints();
	}
	public DIYViewer(Context c, AttributeSet attrs){
		super(c, attrs);
		context = c;
		initPaints();
	}
	
	/**
	 * 获取选择框的四点坐标，用来裁剪图片，它需要参数图片的宽度和高度，
	 * 根据它们进行标准化处理
	 */
	public final float[] getRect(int imageWidth, int imageHeight) {
		// Only the outer bounds are clamped (left and top to 0, right and bottom to the canvas
		// size), and the clamped values are written back, so the drawn box shrinks too. Example:
		// on a 480x800 canvas with a 960x1600 image, both ratios are 2 and the box 100,100,300,300
		// becomes {200, 200, 600, 600}.
		float[] rect = new float[4];
		if(left < 0) {
		    left = 0;
		}
		if(right > width) {
		    right = width;
		}
		if(top < 0) {
		    top = 0;
		}
		if(bottom > height) {
		    bottom = height;
		}
		// The canvas size is a float, so these are float divisions and not integer ones.
		float wRatio = imageWidth / width;
		float hRatio = imageHeight / height;
		rect[0] = left * wRatio;
		rect[1] = top * hRatio;
		rect[2] = right * wRatio;
		rect[3] = bottom * hRatio;
		Log.d("DIYViewer", "getRect" + 
				", left = " + left + 
				";top = " + top + 
				";right = " + right + 
				";bottom = " + bottom);
		return rect;
	}
	
	
	private void initPaints(){
		// Without this, View.onTouchEvent returns false for ACTION_DOWN, and the MOVE and UP
		// events of the gesture would never arrive here.
		setClickable(true);
        fillPaint = new Paint();
		// The paint's default colour is black, so alpha 150 gives the translucent shade drawn
		// outside the box.
		fillPaint.setAlpha(150);
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint();
		strokePaint.setAlpha(0);
		strokePaint.setStyle(Paint.Style.STROKE);
		// setColor also replaces the alpha set just above, so the outline is drawn in blue at
		// alpha 0x80.
		strokePaint.setColor(0x800000FF);// Alpha Red Green Blue
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX(); // 用于处理触摸事件的坐标值
	    float eventY = event.getY();
	    Log.d("DIYViewer", "onTouchEvent" + 
	    		", x:" + eventX +
	    		";y:" + eventY);
	    
        if(event.getAction() == MotionEvent.ACTION_DOWN) { // UP DOWN MOVE
        	Log.d("DIYViewer", "ACTION_DOWN");
        	((CaptureActivity)context).hideControls();
        	// A new gesture picks a mode here. If a mode is still set from a gesture that never
        	// got ACTION_UP, this down event applies that mode once and clears it instead.
        	if(touchMode == 0xFF00) { // 之前没有设置模式，自动设置
                // Squared distances are enough to find the nearest corner, so no square root is
                // taken.
                float leftTopLength = (eventX - left) * (eventX - left) + 
	                (eventY - top) * (eventY - top);
                float rightTopLength = (eventX - right) * (eventX - right) + 
                    (eventY - top) * (eventY - top);
                float leftBottomLength = (eventX - left) * (eventX - left) + 
                    (eventY - bottom) * (eventY - bottom);
                float rightBottomLength = (eventX - right) * (eventX - right) + 
                    (eventY - bottom) * (eventY - bottom);
     
                float centerX = (left + right) / 2;
                float centerY = (top + bottom) / 2;
                float halfWidth = (right - left) / 2;
                float halfHeight = (bottom - top) / 2;
                touchMode = 0xFF00;
                // The centre zone is the middle half of the box on each axis. Example: for a box
                // spanning 100..300 on both axes, the centre is 200 and the half sizes are 100, so
                // a touch strictly between 150 and 250 on both axes selects MOVE_ALL.
                if((Math.abs(eventX - centerX) < halfWidth/2) && (Math.abs(eventY - centerY) < halfHeight/2)) {
                    Log.d("DIYViewer", "move all");
                    touchMode = MOVE_ALL; // 移动整个选择框
                } else {
                	// Ties go to the first corner in the order left-top, right-top, left-bottom,
                	// right-bottom. Example: with the 100..300 box, a touch at (290, 110) gives a
                	// right-top distance of 200, against 36200 for left-top, so MOVE_RIGHT_TOP is
                	// chosen.
                	float touchPointDis = Math.min(leftTopLength, rightTopLength);
                    touchPointDis = Math.min(touchPointDis, leftBottomLength);
                    touchPointDis = Math.min(touchPointDis, rightBottomLength);
                    if(Math.abs(touchPointDis - leftTopLength) < 0.000001) {
                    	touchMode = MOVE_LEFT_TOP;
                    } else if(Math.abs(touchPointDis - rightTopLength) < 0.000001) {
                    	touchMode = MOVE_RIGHT_TOP;
                    } else if(Math.abs(touchPointDis - leftBottomLength) < 0.000001) {
                    	touchMode = MOVE_LEFT_BOTTOM;
                    } else if(Math.abs(touchPointDis - rightBottomLength) < 0.000001) {
                    	touchMode = MOVE_RIGHT_BOTTOM;
                    } else {
                    	touchMode = 0xFF00;
                    }
                }
                // Applying the mode right away makes the chosen corner jump to the finger, or
                // recentres the box on it for MOVE_ALL.
                moveRect(event.getX(), event.getY(), touchMode);
        	} else { // 之前已经设置了模式，自动取消
        		moveRect(event.getX(), event.getY(), touchMode);
        		touchMode = 0xFF00; // 重置
        	}
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
        	Log.d("DIYViewer", "ACTION_UP");
        	moveRect(event.getX(), event.getY(), touchMode);
        	touchMode = 0xFF00; // 重置
        	((CaptureActivity)context).showControls();
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
        	Log.d("DIYViewer", "ACTION_MOVE");
        	moveRect(event.getX(), event.getY(), touchMode);
        }
		return super.onTouchEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Log.d("DIYViewer", "onSizeChanged" + 
				", w:" + w +
				"h:" + h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Corner modes set the two edges that meet at that corner to the touch point. MOVE_ALL keeps
	 * the width and height and centres the box on the touch point. Example: with the 100..300 box,
	 * a MOVE_ALL touch at (250, 400) gives left 150, right 350, top 300, bottom 500.
	 */
	private void moveRect(float eventX, float eventY, int mode) {
		if(MOVE_LEFT_TOP == mode) {
			Log.d("DIYViewer", "MOVE_LEFT_TOP");
    		left = eventX;
    		top = eventY;
    	} else if(MOVE_RIGHT_TOP == mode) {
    		Log.d("DIYViewer", "MOVE_RITHT_TOP");
    		right = eventX;
    		top = eventY;
    	} else if(MOVE_LEFT_BOTTOM == mode) {
    		Log.d("DIYViewer", "MOVE_LEFT_BOTTOM");
    		left = eventX;
    		bottom = eventY;
    	} else if(MOVE_RIGHT_BOTTOM == mode) {
    		Log.d("DIYViewer", "MOVE_RIGHT_BOTTOM");
    		right = eventX;
    		bottom = eventY;
    	} else if(MOVE_ALL == mode) {
    		Log.d("DIYViewer", "MOVE_ALL");
    		float dx = (right - left) / 2;
    		float dy = (bottom - top) / 2;
    		left = eventX - dx;
    		right = eventX + dx;
    		top = eventY - dy;
    		bottom = eventY + dy;
    	}
    	// Swapping keeps left ≤ right and top ≤ bottom after every move, which the band layout in
    	// onDraw and the clamping in getRect both rely on.
    	if(left > right) {
    		float tmp = left;
    		left = right;
    		right = tmp;
    	}
    	if(top > bottom) {
    		float tmp = top;
    		top = bottom;
    		bottom = tmp;
    	}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	    // The canvas size is saved here so that getRect scales against the area that was actually
	    // drawn.
	    width = canvas.getWidth();
	    height = canvas.getHeight();
	    
	    // The four shaded bands do not overlap: full width above the box, left of the box below
	    // its top edge, below the box to the right of its left edge, and right of the box between
	    // top and bottom. The shade therefore looks even everywhere outside the box.
	    canvas.drawRect(0, 0, width, top, fillPaint); // Top
	    canvas.drawRect(0, top, left , height, fillPaint); // Left
	    canvas.drawRect(left, bottom, width, height, fillPaint); // Bottom
	    canvas.drawRect(right, top, width, bottom, fillPaint); // Right
	    canvas.drawRect(left, top, right, bottom, strokePaint); // Center
	    
		super.onDraw(canvas);
		// Invalidating inside onDraw schedules the next draw at once, so moveRect needs no
		// invalidate call of its own for the box to update.
		invalidate();
	}

}
