package com.garbelix.flash.ui.gamezone;

/**
 * 列表项中的按钮控件被点击时的回调。
 */
public interface ItemClickListener {

	/**
	 * 点击事件处理
	 * @param item 被点击的列表项
	 */
	public void onItemClick(final TabItem item);
}
