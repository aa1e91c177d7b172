/*
 * Draws a two-tab header over a horizontally paged area and turns touches into tab taps or page
 * swipes. dispatchTouchEvent classifies each gesture as a tap, a horizontal drag or a vertical
 * move. Drags shift scrollX through scrollBy. A release or a tab click hands a signed offset to
 * GridFlingRunnable to end on a page boundary. onDraw paints the tabs, replays picture shifted by
 * scrollX, and scrolls the external container to the same x. setContext (an Activity) and
 * setContainer must be called before the view is measured and drawn.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.util.ArrayList;

/**
 * @brief 首页面
 */
public class GameGrid extends GameAnimationView implements ItemClickListener {
	/**
	 * A quarter of the page width, set in onLayout; it is static, so every instance shares the
	 * last laid-out value.
	 */
	private static int cellWidth;

	/**
	 * Horizontal offset in pixels, kept by scrollBy between 0 and scrollLimit - pageWidth; page n
	 * starts at n * pageWidth.
	 */
	int scrollX = 0;

	/**
	 * 手势处理
	 */
	private GridFlingRunnable pageAnimator;

	/**
	 * 上下文
	 */
	Context context;

	/**
	 * 标题集合
	 */
	private ArrayList items;

	/**
	 * 画布
	 */
	private Picture picture;

	/**
	 * 缓动器
	 */
	GridScrollInterpolator scrollInterpolator;

	/**
	 * 滚动器
	 */
	Scroller scroller;

	/**
	 * 整个容器
	 */
	private FrameLayout container;

	/**
	 * Gesture state: 0 until the finger leaves a 30px box (a tap if released), 2 for a horizontal
	 * drag, 3 for a vertical one.
	 */
	private int touchState;

	/**
	 * 触摸滑动速度
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Anchor for drag deltas, reset when a direction is chosen and after each drag step so deltas
	 * are incremental.
	 */
	private float downX = 0;

	private float downY = 0;

	private Paint paint;

	private final int duration = 200;

	/**
	 * Equals the view width after onLayout; releases and tab clicks divide by it, so they rely on
	 * a prior layout.
	 */
	int pageWidth;

	private int viewHeight;

	/**
	 * 是否在滚动
	 */
	private boolean scrolling = false;

	/**
	 * 页码
	 */
	private int maxPageIndex = 2;

	/**
	 * 最大滚动值
	 */
	private int scrollLimit;

	/**
	 * 栏目高度
	 */
	private int headerHeight;

	/**
	 * 栏目数
	 */
	private int columnCount = 5;

	private int highlightColor = Color.parseColor("#94d1f5");

	/**
	 * -1 means no bound; otherwise onMeasure keeps the height 5px below this value.
	 */
	private int maxHeight = -1;

	public GameGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GameGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameGrid(Context context) {
		super(context);
		init();
	}

	/**
	 * @brief 初始化
	 */
	private void init() {
		items = new ArrayList();

		picture = new Picture();

		scrollInterpolator = new GridScrollInterpolator();

		scroller = new Scroller(getContext(), scrollInterpolator);

		paint = new Paint();

		pageAnimator = new GridFlingRunnable(this);

		headerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.option_menu_tab_height);

		// Densities of 1 or less get 4 columns instead of 5; onMeasure applies the same density
		// test.
		boolean low = getContext().getApplicationContext().getResources().getDisplayMetrics().density <= 1;
		columnCount = 5;
		if (low) {
			columnCount = 4;
		}

		// Insertion order sets the tab index, 0 then 1, and tab n pairs with the page starting at
		// n * pageWidth.
		TabItem recommend = new TabItem(getContext(), R.string.recommend, this);
		items.add(recommend);

		TabItem classify = new TabItem(getContext(), R.string.classify, this);
		items.add(classify);

		setWillNotDraw(false);
		setWillNotCacheDrawing(true);
		setClickable(true);
		setLongClickable(true);
		setFocusableInTouchMode(true);
		setFocusable(true);
		requestFocus();
	}

	/**
	 * @brief 选下第几页
	 * 
	 * @param index
	 *            页号
	 */
	public final void selectPage(int index) {
		// Out-of-range indexes are ignored, leaving the current selection as it is.
		if (index < 0 || index >= items.size()) {
			return;
		}

		for (int i = 0; i < items.size(); i++) {
			TabItem item = (TabItem) items.get(i);
			item.setSelected(index == i);
		}

		// Trigger the paint
		invalidate();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Resolving MAX_VALUE takes the full width the parent allows under AT_MOST or EXACTLY.
		int w = resolveSize(Integer.MAX_VALUE, widthMeasureSpec);

		// Casts context to Activity, so setContext must have supplied one before measuring.
		int orientation = ((Activity) context).getRequestedOrientation();
		int h = 0;
		int width = 4;
		if (getContext().getApplicationContext().getResources().getDisplayMetrics().density <= 1) {
			width = 3;
		}

		// With sensor orientation the display shape decides; otherwise the configuration decides,
		// and any other orientation leaves only the header height. Example: width 800 at density
		// 1.5 gives 800 / 4 = 200 in landscape or 400 in portrait, plus the header.
		if (orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			if (display.getWidth() < display.getHeight()) {
				h = w / 2;
			} else {
				h = w / width;
			}
		} else {
			Configuration cf = getResources().getConfiguration();
			if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				h = w / width;
			} else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				h = w / 2;
			}
		}
		h += headerHeight;

		if (maxHeight != -1 && h > maxHeight - 5) {
			h = maxHeight - 5;
		}
		// The parent's height spec can still shrink or fix the result.
		h = resolveSize(h, heightMeasureSpec);

		setMeasuredDimension(w, h);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = getWidth();

		final ArrayList tabs = this.items;
		int tabWidth = width / 2;
		for (int i = 0; i < tabs.size(); i++) {
			((TabItem) tabs.get(i)).setBounds(i * tabWidth, tabWidth, headerHeight);
		}

		pageWidth = getWidth();
		viewHeight = getHeight();
		cellWidth = pageWidth / 4;
		// With maxPageIndex 2, a width of 480 gives a scrollLimit of 960 and a largest scrollX of
		// 480.
		scrollLimit = pageWidth * maxPageIndex;
	}

	protected void onDraw(Canvas canvas) {

		int sc = canvas.save();
		paint.setAntiAlias(true);
		float w = paint.getStrokeWidth();
		paint.setStrokeWidth(w);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(255);

		canvas.restoreToCount(sc);

		final ArrayList tabs = this.items;
		for (int i = 0; i < tabs.size(); i++) {
			TabItem item = (TabItem) tabs.get(i);
			item.draw(canvas, paint);
		}

		// The pages are clipped below the header and shifted by -scrollX. container then gets the
		// same x and keeps its own y, so real child views line up with the drawn content.
		if (picture != null) {
			int sc2 = canvas.save();

			Rect rt = new Rect(0, headerHeight, getWidth(), getHeight());
			canvas.clipRect(rt);
			canvas.translate(-scrollX, headerHeight);
			picture.draw(canvas);
			canvas.restoreToCount(sc2);

			container.scrollTo(scrollX, container.getScrollY());
		}
	}

	public final void applyHighlightColor() {
		for (TabItem tab : (ArrayList<TabItem>) items) {
			tab.setTextColor(highlightColor);
		}
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	public final void setContainer(FrameLayout container) {
		this.container = container;
	}

	/**
	 * Claims every event so the whole gesture stays here; the real handling is in
	 * dispatchTouchEvent.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();

		// One tracker per gesture, obtained lazily and recycled on up or cancel.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}

		velocityTracker.addMovement(event);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			touchState = 0;

			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only apply when there is more than one page to scroll to.
			if (scrollLimit > pageWidth) {
				if (touchState == 0) {
					// Slope under 0.5 means horizontal. Example: dx 40 and dy 10 give 0.25,
					// horizontal; dx 40 and dy 30 give 0.75, vertical.
					if (Math.abs(event.getRawX() - downX) > 30 || Math.abs(event.getRawY() - downY) > 30) {
						float slideSlope = 0;
						if (Math.abs(event.getRawX() - downX) > 0) {
							slideSlope = Math.abs(event.getRawY() - downY) / Math.abs(event.getRawX() - downX);
							Logger.debug("GameGrid", "[dispatchTouchEvent][ACTION_MOVE][1]slideSlope:" + slideSlope);
						} else {
							Logger.debug("GameGrid", "[dispatchTouchEvent][ACTION_MOVE][2]slideSlope:" + slideSlope);
						}

						if (slideSlope < 0.5) {
							touchState = 2;
						} else {
							touchState = 3;
						}

						downX = event.getRawX();
						downY = event.getRawY();
						scrolling = true;
						return true;
					}
				} else if (touchState == 2) {
					// A rightward finger gives a positive delta, which scrollBy subtracts, so the
					// content follows the finger.
					int delta = (int) (event.getRawX() - downX);

					if (Math.abs(delta) > 0) {
						scrollBy(delta);
						downX = event.getRawX();
					}

					return false;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (touchState == 2) {
				final VelocityTracker velocityTr = velocityTracker;
				velocityTr.computeCurrentVelocity(1000);

				int initialVelocity = (int) velocityTr.getXVelocity();

				// Example with pageWidth 480 and scrollX 300: pageIndex 0, remainder 300. A slow
				// leftward release at -200 px/s passes the 240 midpoint and flings +180 to page 1.
				// A rightward one above 400 returns to page 0 with -300.
				int remainder = Math.abs(scrollX % pageWidth);
				int pageIndex = Math.abs(scrollX / pageWidth);
				int distance = 0;

				if (initialVelocity < 0) {

					if (pageIndex < maxPageIndex) {
						if ((initialVelocity < -400)) {
							pageIndex++;
							distance = pageWidth * pageIndex - scrollX;
							pageAnimator.startFling(scrollX, distance);
						} else {
							if (remainder <= (pageWidth / 2)) {
								distance = scrollX - pageWidth * pageIndex;
								pageAnimator.startFling(scrollX, -distance);
							} else {
								pageIndex++;
								distance = pageWidth * pageIndex - scrollX;
								pageAnimator.startFling(scrollX, distance);
							}
						}
					}
				} else {
					if (pageIndex >= 0) {
						if ((initialVelocity > 400)) {
							distance = scrollX - pageWidth * pageIndex;
							pageAnimator.startFling(scrollX, -distance);
						} else {
							if (remainder >= (pageWidth / 2)) {
								pageIndex++;
								distance = pageWidth * pageIndex - scrollX;
								pageAnimator.startFling(scrollX, distance);
							} else {
								distance = scrollX - pageWidth * pageIndex;
								pageAnimator.startFling(scrollX, -distance);
							}
						}
					}
				}

				selectPage(pageIndex);

			} else if (touchState == 3) {
				scrolling = false;
			} else if (touchState == 0) {
				// Raw screen coordinates minus the status bar are compared with tab bounds taken
				// from the view's top-left, which assumes the grid sits at the left edge just
				// below the status bar.
				handleTap((int) event.getRawX(), (int) event.getRawY() - PhoneInfo.getStatusBarHeight());
			}

			touchState = 0;
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Set once a drag direction is chosen and cleared by a vertical release or resetScrolling, so
	 * after a horizontal drag it stays set until resetScrolling.
	 */
	public final boolean isScrolling() {
		return scrolling;
	}

	public final void resetScrolling() {
		scrolling = false;
	}

	private void handleTap(int mx, int my) {
		for (int i = 0; i < items.size(); i++) {
			TabItem item = (TabItem) items.get(i);

			if (item.contains(mx, my)) {
				item.onClick();
				break;
			}
		}
	}

	/**
	 * A positive distance moves toward page 0. It is clamped so that, for example, scrollX 100
	 * with distance 150 moves only 100 and ends at 0.
	 */
	public final void scrollBy(int distance) {
		if (scrollX - distance < 0) {
			distance = scrollX;
		} else if (scrollX - distance > scrollLimit - pageWidth) {
			distance = scrollX - (scrollLimit - pageWidth);
		}

		if (Math.abs(distance) > 0) {
			scrollX -= distance;
			invalidate();
		}
	}

	public final void onItemClick(TabItem item) {
		int index = -1;
		for (int i = 0; i < items.size(); i++) {
			// Matches by identity; a tab not in items is ignored.
			if (items.get(i) == item) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			AppEngine.getInstance().getComponent((byte) 1);
			// Counter code k8 is used for the first tab and k9 for the other.
			String code = "k9";
			if (index == 0) {
				code = "k8";
			}
			StatisticsReporter.incrementCounter(code);

			selectPage(index);

			// Example with pageWidth 480: from scrollX 0, tab 1 flings +480; from scrollX 480, tab
			// 0 flings -480. A distance of 0 starts no fling.
			int pageIndex = scrollX / pageWidth;
			int distance = 0;

			if (index > pageIndex) {
				distance = pageWidth * index - scrollX;
				if (distance != 0) {
					pageAnimator.startFling(scrollX, distance);
				}
			} else if (index <= pageIndex) {
				distance = scrollX - index * pageWidth;
				if (distance != 0) {
					pageAnimator.startFling(scrollX, -distance);
				}
			}
		}
	}

	/**
	 * Jumps to page 0 without animation and redraws through selectPage. resetScrollX changes only
	 * the offset, with no redraw and no tab change.
	 */
	public final void resetToFirstPage() {
		scrollX = 0 * pageWidth;
		selectPage(0);
	}

	public final void resetScrollX() {
		scrollX = 0;
	}
}
