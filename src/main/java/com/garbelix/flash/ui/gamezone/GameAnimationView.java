/*
 * Lets a view run an Animation on itself. While an animation is set, each draw applies its current
 * transformation matrix around the normal drawing and schedules another frame. When the animation
 * ends, one plain draw is done and the animation is cleared.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * @brief 所有的可执行动画的View应该继承本类
 */
public class GameAnimationView extends View {
	/**
	 * 动画
	 */
	private Animation animation;

	/**
	 * 矩阵
	 */
	private Transformation transformation = new Transformation();

	public GameAnimationView(Context context) {
		this(context, null);
	}

	public GameAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @brief 画动画
	 *        
	 * @param canvas
	 */
	public void draw(Canvas canvas) {
		if (animation != null) {

			// Initialized lazily, using the view's own size as both object and parent size, so
			// relative values resolve against this view.
			if (!animation.isInitialized()) {
				animation.initialize(getWidth(), getHeight(), getWidth(), getHeight());
			}

			// getTransformation returns true while frames remain, and invalidate asks for the next
			// one. save and restoreToCount keep the matrix out of later drawing.
			if (animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation)) {
				final int saveCount = canvas.save();
				canvas.concat(transformation.getMatrix());
				super.draw(canvas);
				canvas.restoreToCount(saveCount);
				invalidate();
			} else {
				super.draw(canvas);
				animation = null;// 动画已经结束
			}
		} else {
			super.draw(canvas);
		}
	}
}
