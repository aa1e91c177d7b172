/*
 * Relative layout that records each new non-zero size and posts a LayoutAdjuster to its Handler,
 * so the adjustment runs after the current layout pass.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @brief 游戏空间相对布局
 */
public class GameRelativeLayout extends RelativeLayout {
	/**
	 * 宽
	 */
	int width;
	
	/**
	 * 高
	 */
	int height;
	
	/**
	 * 消息处理器
	 */
	private Handler handler = new Handler();

	public GameRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes keep the last recorded values and post nothing.
		if (w != 0 && h != 0) {
			this.width = w;
			this.height = h;
			handler.post(new LayoutAdjuster(this));
		}
	}
}
