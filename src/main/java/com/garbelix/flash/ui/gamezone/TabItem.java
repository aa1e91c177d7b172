/*
 * A tab label that is not a View: it keeps its own bounds and is painted onto a canvas supplied by
 * its container. The container calls setBounds, then uses contains to hit-test touches and onClick
 * to pass the tap to the listener. draw renders the text centred within the bounds, white when
 * selected and textColor otherwise.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garbelix.flash.R;

/**
 * 标签选项卡
 * 
 */
public final class TabItem {

	private int offsetX;
	private int offsetY;
	private int width;
	private int height;
	/**
	 * Only changes the text colour in draw.
	 */
	private boolean selected = false;
	/** 标签文本 */
	private String text;
	private int textColor;

	private int startX;
	private int startY;

	/**
	 * 设置选项卡为选中或者未选中状态
	 * 
	 * @param select
	 *            是否选中
	 */
	public final void setSelected(boolean select) {
		selected = select;
	}

	/**
	 * 设置选项卡的文字颜色
	 * 
	 * @param color
	 *            颜色值
	 */
	public final void setTextColor(int color) {
		textColor = color;
	}

	/** 标签宽度和高度的布局模式 */
	public byte widthMode = -1;
	/**
	 * Set by setBounds when it receives -1 or -2.
	 */
	public byte heightMode = -1;

	/**
	 * 设置标签的绘制边界
	 * 
	 * @param left
	 *            左边位置
	 * @param itemWidth
	 *            标签宽度
	 * @param itemHeight
	 *            标签高度
	 */
	public final void setBounds(int left, int itemWidth, int itemHeight) {
		// The tab always starts at the top edge; only its left position varies.
		offsetX = left;
		offsetY = 0;
		width = itemWidth;
		height = itemHeight;

		startX = left;
		startY = 0;
		// -1 and -2 are recorded as layout modes, and any other value is used as a pixel size. In
		// every case width and height first take the argument as given.
		if (itemWidth == -1) {
			widthMode = -1;
		} else if (itemWidth == -2) {
			widthMode = -2;
		} else {
			width = itemWidth;
		}
		if (itemHeight == -1) {
			heightMode = -1;
		} else if (itemHeight == -2) {
			heightMode = -2;
		} else {
			height = itemHeight;
		}
	}

	/**
	 * 判断给定的坐标点是否处于选中卡中。
	 * 
	 * @param x
	 *            点的x坐标
	 * @param y
	 *            点的y坐标
	 * @return 坐标点处于选项卡中返回true，否则返回false
	 */
	public final boolean contains(int x, int y) {
		// Rect.contains includes the left and top edges but excludes the right and bottom ones, so
		// adjacent tabs never both claim a border point.
		return (new Rect(offsetX, offsetY, offsetX + width, offsetY + height))
				.contains(x, y);
	}

	/** 回调 */
	private ItemClickListener listener;

	/** 上下文 */
	private Context context;

	/**
	 * 构造器
	 * @param context 上下文
	 * @param id 对应的资源id
	 * @param listener 按钮控件的点击事件回调
	 */
	public TabItem(Context context, int id, ItemClickListener listener) {
		this.context = context;
		this.listener = listener;
		// An id of 0 or less leaves the text null.
		if (id > 0)
			this.text = this.context.getString(id);
		else
			this.text = null;
	}

	/**
	 * 处理按钮控件的点击事件
	 */
	public final void onClick() {
		if (listener != null) {
			listener.onItemClick(this);
		}
	}

	/**
	 * 标签的绘制，使用指定的画布与画笔
	 * 
	 * @param canvas
	 *            画布
	 * @param paint
	 *            画笔
	 */
	public final void draw(Canvas canvas, Paint paint) {
		int saveCount = canvas.save();
		// Translating lets the text be placed in local coordinates; restoreToCount undoes the
		// shift so later tabs are not affected.
		canvas.translate(offsetX, offsetY);

		int centerY = (height) / 2;

		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.FILL);

		if (selected) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(textColor);
		}

		paint.setTextSize(context.getResources().getDimensionPixelSize(
				R.dimen.textsize_18));
		paint.setAntiAlias(true);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// The baseline is centerY + (-descent - ascent) / 2, which centres the glyphs vertically.
		// For example, height 40, ascent -14 and descent 4 give 20 + 5 = 25.
		canvas.drawText(this.text, width / 2, centerY
				+ (-fm.descent - fm.ascent) / 2, paint);
		canvas.restoreToCount(saveCount);
	}
}
