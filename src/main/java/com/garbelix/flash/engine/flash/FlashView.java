/*
 * SurfaceView that shows frames made by a FlashTrack and passes key, touch and typed text to it.
 * The pixel array, reachable through getiPixels, holds color ints; doDraw copies a region of it
 * into an RGB_565 bitmap and draws that bitmap on the surface at the iPosx/iPosy offset. setWH
 * fixes the stage size from orientation and zoom, tells the track, and makes the bitmap.
 * surfaceChanged calls setWH when no bitmap exists, sizes the pixel array and asks the track to
 * redraw. A surface destroyed after the view has left its window drops the bitmap and the arrays.
 */
package com.garbelix.flash.engine.flash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.ui.PlayerActivity;

import java.lang.reflect.Method;

/**
 * 
 * Flash 绘制容器
 *  
 */
public class FlashView extends SurfaceView implements GestureDetector.OnGestureListener,
		SurfaceHolder.Callback {
	private static final int MILLIS_WAIT_MAX = 5000;
	/**
	 * 横屏
	 */
	private int landScape = -1;
	/**
	 * Sized iWidth by iHeight; while it is null, doDraw draws nothing.
	 */
	protected Bitmap iBitmap;
	/**
	 * 内存中的最后一个实例(防止oom)
	 */
	protected static int[] g_PixelsLast;
	/**
	 * One color int per stage pixel; surfaceChanged makes its length iWidth*iHeight.
	 */
	protected int[] iPixels;
	private Paint iPaint;
	private SurfaceHolder iSurfaceHolder;
	/**
	 * Offset at which the bitmap is drawn; it is also subtracted from touch coordinates, so the
	 * track gets stage coordinates.
	 */
	protected int iPosx;
	protected int iPosy;
	/**
	 * Stage size in pixels: 480x320 at first, then swapped and zoomed by setWH.
	 */
	int iWidth;
	int iHeight;
	public static final int AMUSE_SCREEN_WIDTH = 480;
	public static final int AMUSE_SCREEN_HEIGHT = 320;
	protected GestureDetector mGestureDetector;
	
	private Handler handler = new RefreshHandler(this);
	/**
	 * 打开菜单
	 */
	protected boolean iBeginMenu = false;
	/**
	 * Set when the view leaves its window and cleared by surfaceChanged; surfaceDestroyed frees
	 * the buffers only while it is set.
	 */
	protected boolean iViewDetached = false;
	/**
	 * Whether a touch has already taken focus; cleared again on detach.
	 */
	protected boolean setFocus = false;
	/**
	 * Zoom factors that setWH applies to the base size; any value other than 1.0 also triggers a
	 * container relayout.
	 */
	private float wzoom = 1.0f;
	private float hzoom = 1.0f;
	Activity iActivity;
	FlashTrack iTrack;
	int m_ErrorRtn;

	/**
	 * Base size is 480x320 before zoom. With takeFocus, focus is taken now, otherwise on the first
	 * touch.
	 */
	public FlashView(Activity activity, FlashTrack track, boolean takeFocus,
			float wzoom, float hzoom) {
		super(activity);
		iActivity = activity;
		iWidth = AMUSE_SCREEN_WIDTH;
		iHeight = AMUSE_SCREEN_HEIGHT;
		iTrack = track;
		// Zoom is stored before init; the size stays 480x320 until setWH runs.
		setZoom(wzoom, hzoom);
		init();
		if (takeFocus) {
			setFocus();
		}
	}

	/**
	 * 
	 * 功能描述: 初始化
	 * @return void
	 */
	private void init() {
		iPosx = 0;
		iPosy = 0;
		iPaint = new Paint();
		iSurfaceHolder = this.getHolder();
		iSurfaceHolder.addCallback(this);
		iSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
		iSurfaceHolder.setFormat(PixelFormat.OPAQUE);

		try {
			// Calls setZOrderOnTop(true) through reflection, and only above API level 4 (DONUT);
			// any failure is printed and otherwise ignored.
			if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.DONUT) {
				Method setZOrderOnTop = this.getClass().getMethod(
						"setZOrderOnTop", boolean.class);
				setZOrderOnTop.setAccessible(true);
				setZOrderOnTop.invoke(this, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.setFocusable(true);
		// This view is the detector's listener; MultiTouchFlashView feeds events to it and returns
		// its result.
		mGestureDetector = new GestureDetector(this);
	}

	/**
	 * 
	 * 功能描述: 注册FlashTrack对象
	 * @param track
	 * @return void
	 */
	public void setTrack(FlashTrack track) {
		iTrack = track;
	}

	/**
	 * 
	 * 功能描述: 设置flash影片坐标
	 * @param posx
	 * @param posy
	 * @return void
	 */
	public void setDrawPos(int posx, int posy) {
		iPosx = posx;
		iPosy = posy;
	}

	/**
	 * 
	 * 功能描述: 重设宽高
	 * @return void
	 */
	public void setWH() {
		Logger.info("FlashView", "Landscape="+landScape);
		// Only exactly 1 or 0 swaps width and height. Any other non -1 value whose sides already
		// match returns here without applying zoom, unless the bitmap is still to be made.
		if (landScape == 1 && iWidth < iHeight || landScape == 0
				&& iWidth > iHeight) {
			// For example, landScape 1 with a 320x480 size swaps to 480x320 before zoom.
			int tmpWidth = iWidth;
			iWidth = iHeight;
			iHeight = tmpWidth;
		} else if (landScape != -1 && iBitmap != null) {
			return;
		}
		
		// Clearing the low two bits keeps the width a multiple of 4, e.g. 480*1.02 = 489 becomes
		// 488. Height is not rounded. Zoom applies to the 480x320 stage turned as the sizes are
		// now, so a repeated pass gives the same size.
		boolean tall = iWidth < iHeight;
		iWidth = (int) ((tall ? AMUSE_SCREEN_HEIGHT : AMUSE_SCREEN_WIDTH) * wzoom)&0xFFFFFC;
		iHeight = (int) ((tall ? AMUSE_SCREEN_WIDTH : AMUSE_SCREEN_HEIGHT) * hzoom);
		
		Logger.info("FlashView", "Landscape="+landScape+" width 2 = "+iWidth+"height 2 = "+iHeight);
		
		// Without a track only the size fields change and no bitmap is made, so doDraw stays idle.
		if (iTrack != null) {
			this.setBmpMaxSize(iWidth, iHeight);
			//有缩放时重新设置布局
			if (wzoom != 1.0f || hzoom != 1.0f) {

				// The relayout is posted as AddViewTask, which reads iWidth and iHeight when it
				// runs on the UI thread.
				iActivity.runOnUiThread(new AddViewTask(this));
			}
			
			// The track learns the new size before the bitmap of that size is made.
			iTrack.setMaxSize(iWidth, iHeight);
			iTrack.resizeRect(iWidth, iHeight);
			
			Logger.info("FlashView", "setLandscape ="+landScape+" iWidth 3 = "+iWidth+"iHeight 3 = "+iHeight);
			// 重新创建bitmap
			iBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
			}
	}

	/**
	 * 
	 * 功能描述: 设置横竖屏
	 * @param result	<=0为竖屏，>0为横屏
	 * @return void
	 */
	public void setLandscape(int result) {
		Logger.debug("FlashView", "[setLandscape] result:"+result);
		// Any positive result requests landscape, zero or less requests portrait; the raw value is
		// kept for setWH, which swaps sides only for 1 or 0.
		int orientation = result > 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		iActivity.setRequestedOrientation(orientation);
		landScape = result;
		// 重新设置宽高
		setWH();
	}

	/**
	 * 
	 * 功能描述: 显示文本框
	 * @return void
	 */
	public void showInput() {
		((PlayerActivity) iActivity).notifyRefresh();
	}

	/**
	 * 
	 * 功能描述: 设置绘制窗口的宽高
	 * @param width
	 * @param height
	 * @return void
	 */
	public void setBmpMaxSize(int width, int height) {
		// Only stores the values; the bitmap and pixel array are not resized here.
		iWidth = width;
		iHeight = height;
	}

	/**
	 * 
	 * 功能描述: 获取绘制窗口的最大宽度
	 * @return int
	 */
	public int getMaxWidth() {
		return iWidth;
	}

	/**
	 * 
	 * 功能描述: 获得绘制窗口的最大高度
	 * @return int
	 */
	public int getMaxHeight() {
		return iHeight;
	}

	/**
	 * 
	 * 功能描述: 判断当前绘制窗口是否已解除绑定
	 * @return boolean
	 */
	public boolean isDetached() {
		return iViewDetached;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is open, every key gets the default handling.
		if (iBeginMenu) {
			return super.onKeyDown(keyCode, event);
		}
		// System keys keep the default handling; any other key goes to the track as ACTION_DOWN
		// and is consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
		case KeyEvent.KEYCODE_MENU:
			return super.onKeyDown(keyCode, event);
		default:
			iTrack.onKeyEvnet(KeyEvent.ACTION_DOWN, keyCode);
			return true;
		}
		
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (iBeginMenu) {
			return super.onKeyUp(keyCode, event);
		}
		// Same split as onKeyDown, with ACTION_UP sent to the track.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_ALT_LEFT:
		case KeyEvent.KEYCODE_ALT_RIGHT:
		case KeyEvent.KEYCODE_MENU:
			return super.onKeyUp(keyCode, event);
		default:
			iTrack.onKeyEvnet(KeyEvent.ACTION_UP, keyCode);
			return true;
		}
	}

	/**
	 * 
	 * 功能描述: 与Android页面解除绑定
	 * @return void
	 */
	private synchronized void detachedFromWindow() {
		Logger.info("FlashView", "onDetachedFromWindow: " + this);

		// Runs under the same lock as doDraw, so the buffers are not dropped in the middle of a
		// draw.
		iViewDetached = true;
		// 先解除绘制绑定
		iBitmap = null;

		// 像素引用
		this.iPixels = null;
		// Clearing the shared array as well means the next surface allocates a fresh one.
		g_PixelsLast = null;
		setFocus = false;
	}

	/**
	 * The view leaves its window when the activity goes away. The flag is set before SurfaceView
	 * destroys the surface, so surfaceDestroyed then releases the bitmap and pixel buffers.
	 */
	@Override
	protected void onDetachedFromWindow() {
		iViewDetached = true;
		super.onDetachedFromWindow();
	}

	/**
	 * 
	 * 功能描述: 判断手机是否有键盘
	 * @return boolean
	 */
	public boolean hasKeyboard() {
		return this.getResources().getConfiguration().keyboard > Configuration.KEYBOARDHIDDEN_NO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Logger.debug("FlashView", "onTouchEvent");
		boolean result = true;
		if (iBeginMenu) {
			// 调用父方法
			result = super.onTouchEvent(ev);
		} else {
			// Focus is taken on the first touch only, unless the constructor already took it.
			if(!setFocus){
				setFocus();
				setFocus = true;
			}
			// 获得坐标
			int posX = (int) ev.getX() - iPosx;
			int posY = (int) ev.getY() - iPosy;

			// 获得压力值
			float pressure = ev.getPressure();
			//获得触点尺寸
			float size = ev.getSize();

			// Down sends three track events (motion, down, motion-begin), move two, and up two,
			// all with pointer index 0; cancel and outside send none.
			switch (ev.getAction()) {
			case (MotionEvent.ACTION_DOWN):
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION, posX, posY, size, size,
						pressure,0);
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_DOWN, posX, posY, size, size,
						pressure,0);
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_BEGIN, posX, posY, size, size,
						pressure,0);
				break;
			case (MotionEvent.ACTION_MOVE):
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION, posX, posY, size, size,
						pressure,0);
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_MOVE, posX, posY, size, size,
						pressure,0);
				break;
			case (MotionEvent.ACTION_UP):
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_UP, posX, posY, size, size,
						pressure,0);
				iTrack.onMotion(FlashTrack.TOUCH_TYPE_MOTION_END, posX, posY, size, size,
						pressure,0);
				break;
			case (MotionEvent.ACTION_CANCEL):
				break;
			case (MotionEvent.ACTION_OUTSIDE):
				break;
			}
		}

		// True unless the menu is open, so touches are consumed even when the action sends
		// nothing.
		return result;
	}
	/**
	 * 
	 * 功能描述:销毁窗口
	 * @return void
	 */
	public void destory(){
		// Drops only the bitmap; doDraw does nothing until setWH makes a new one.
		iBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.info("FlashView", "surfaceCreated: " + this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.info("FlashView", "surfaceDestroyed: " + this);
		Logger.info("FlashView", "surface isDetached: " + this.isDetached());
		// A surface lost while the view is still attached keeps its buffers for the next
		// surfaceChanged.
		if (this.isDetached()) {
			detachedFromWindow();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Logger.info("FlashView", "surfaceChanged  width=" + iWidth + "height="+iHeight);
		// setWH runs here for the first surface or after a detach has dropped the bitmap.
		if (this.iBitmap == null) {
			setWH();
		}
		
		// 如果缓存中有最后一次填充的数组，且大小一致，优先使用
		if (iPixels == null||iPixels.length != iWidth*iHeight) {
			// The array is static, so a new view of the same size reuses the previous view's
			// buffer; for example, a 480x320 stage reuses 153600 ints instead of allocating them.
			// A newly made array becomes the shared one.
			if (g_PixelsLast != null&&g_PixelsLast.length == iWidth*iHeight ) {
				iPixels = g_PixelsLast;
			} else { 
				iPixels = new int[iWidth * iHeight];
				g_PixelsLast = iPixels;
			}
		}
		
		// Cleared once the buffers exist, so a later surfaceDestroyed frees them only after
		// another detach.
		iViewDetached = false;
		
		// 通知刷屏
		if (iTrack != null) {
			// Asks the track to redraw into the now-ready buffer and wakes it.
			iTrack.refreshStage();
			iTrack.notifyEx();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int lastCursor = 0;
		boolean result = true;
		// Text sent as a string arrives as KEYCODE_UNKNOWN with getCharacters set; it is inserted
		// at the track's selection start.
		if (event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
			String key = event.getCharacters();
			if (key != null && !"".equals(key)) {
				String content = iTrack.textFieldGetText();
				if (content == null) {
					content = "";
				}
				try {
					
					lastCursor = iTrack.selectionGetStartIndex();
					// For example, content "abc", cursor 1 and key "X" give "aXbc" with the cursor
					// at 2. A cursor past the end throws before the text is set, so the text stays
					// unchanged and only a warning is logged.
					iTrack.textFieldSetText(content.substring(0,
							lastCursor).concat(key).concat(
							content.substring(lastCursor)));
					iTrack.selectionSetIndex(lastCursor + key.length());
				} catch (Exception e) {
					Logger.warn("FlashView", "input Excption:content:"+content+"--lastCursor:"+lastCursor);
				}

			}
		} else {
			result = super.dispatchKeyEvent(event);
		}

		// Unknown-key events are consumed even when they carry no characters.
		return result;
	}
	

	/**
	 * Reads the region from the start of iPixels with the region's width as stride; for example, a
	 * 10x5 region at (20,30) takes the first 50 ints. The whole bitmap is then drawn, not just the
	 * region.
	 */
	public synchronized void doDraw(int x, int y, int width, int height) {
		if (iBitmap != null) {
			try {
				iBitmap.setPixels(iPixels, 0, width, x, y, width, height);

				if (iSurfaceHolder != null) {
					Canvas canvas = iSurfaceHolder.lockCanvas();
					if(canvas==null){
						Logger.info("FlashView", "doDraw: fail to lock canvas");
					}else{
						canvas.drawBitmap(iBitmap, iPosx, iPosy, iPaint);
						iSurfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			} catch (Exception e) {
				Logger.info("FlashView", "doDraw: x = "+x+"; y = "+y+"; width = "+width+"; height = "+height);
				Logger.info("FlashView", "doDraw: iBitmap.width = "+iBitmap.getWidth()+"; iBitmap.height = "+iBitmap.getHeight());
				e.printStackTrace();
				// If the copy or the draw throws, the sizes are logged and the track is given the
				// full stage size again.
				iTrack.resizeRect(iWidth, iHeight);
			}
		}
	}
	

	/**
	 * Takes focus both normally and in touch mode.
	 */
	public void setFocus(){
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		requestFocusFromTouch();
	}

	/**
	 * MultiTouchFlashView returns the detector's result, so these true returns make its touches
	 * count as consumed; the callbacks themselves only log.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		Logger.info("MyGesture", "onDown");
		return true;
	}
	
	private void setZoom(float wzoom, float hzoom){
		this.wzoom = wzoom;
		this.hzoom = hzoom;
	}
	

	@Override
	public void onShowPress(MotionEvent e) {
		Logger.info("MyGesture", "onShowPress");
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		Logger.info("MyGesture", "onSingleTapUp");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		Logger.info("MyGesture", "onFling");
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		Logger.info("MyGesture", "onScroll");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Logger.info("MyGesture", "onLongPress");
		
	}
	
	/**
	 * Returns the live array that doDraw reads, not a copy.
	 */
	public int[] getiPixels() {
		return iPixels;
	}

	public void setiPixels(int[] iPixels) {
		this.iPixels = iPixels;
	}
	
}
