/*
 * Bottom menu with home, game and more tabs, inflated from a layout. onClick paints the chosen tab
 * white with its focus icon and the other two in normalColor with gray icons. It then records a
 * counter, remembers the selection and forwards the view to the hosting GameZoneActivity's
 * onMenuSelected. A click on the selected tab is ignored, so callers that force a click clear the
 * selection first.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

/**
 * @brief 菜单
 */
public class GameZoneMenu extends LinearLayout implements View.OnClickListener {
	/**
	 * 新内容标识
	 */
	private View newBadge;

	/**
	 * 选中的菜单项
	 */
	private View selectedView;

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 首页
	 */
	private TextView indexTab;

	/**
	 * 游戏
	 */
	private TextView gameTab;

	/**
	 * 更多
	 */
	private TextView moreTab;

	/**
	 * 正常颜色
	 */
	private int normalColor = Color.parseColor("#94d1f5");

	/**
	 * 是否跟踪
	 */
	private boolean trackingEnabled = true;

	/**
	 * The context must be a GameZoneActivity, because onClick casts it to forward each selection.
	 */
	public GameZoneMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 初始化菜单布局
		addView(LayoutInflater.from(context).inflate(R.layout.gamezone_menu, null), new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		// 获得选中控件
		indexTab = (TextView) findViewById(R.id.gamezone_menu_index);
		gameTab = (TextView) findViewById(R.id.gamezone_menu_game);
		moreTab = (TextView) findViewById(R.id.gamezone_menu_more);
		newBadge = findViewById(R.id.gamezone_menu_new);

		updateNewBadge();

		// 设置监听器
		indexTab.setOnClickListener(this);
		gameTab.setOnClickListener(this);
		// The more tab listens on its wrapping layout, so its clicks arrive with the layout's id,
		// which is what onClick and onMenuSelected switch on.
		findViewById(R.id.gamezone_menu_more_layout).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Compares ids. The more case stores the clicked layout, so later clicks on it match. The
		// other cases store the TextView whose id was clicked.
		if (selectedView != null && v.getId() == selectedView.getId()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.gamezone_menu_index:
				// Only the home counter honours trackingEnabled; game and more are always counted.
				if (trackingEnabled) {
					AppEngine.getInstance().getComponent((byte) 1);
					StatisticsReporter.incrementCounter("k19");
				}
				indexTab.setTextColor(Color.WHITE);
				indexTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_focus, 0, 0);
				gameTab.setTextColor(normalColor);
				gameTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.singlegame_gray, 0, 0);
				moreTab.setTextColor(normalColor);
				moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_gray, 0, 0);

				selectedView = indexTab;
				break;
			case R.id.gamezone_menu_game:
				AppEngine.getInstance().getComponent((byte) 1);
				StatisticsReporter.incrementCounter("k20");

				gameTab.setTextColor(Color.WHITE);
				gameTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.singlegame_focus, 0, 0);
				indexTab.setTextColor(normalColor);
				indexTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_gray, 0, 0);
				moreTab.setTextColor(normalColor);
				moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_gray, 0, 0);

				selectedView = gameTab;

				break;
			case R.id.gamezone_menu_more_layout:
				AppEngine.getInstance().getComponent((byte) 1);
				StatisticsReporter.incrementCounter("k21");

				moreTab.setTextColor(Color.WHITE);
				moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.menu_focus, 0, 0);
				gameTab.setTextColor(normalColor);
				gameTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.singlegame_gray, 0, 0);
				indexTab.setTextColor(normalColor);
				indexTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.home_gray, 0, 0);

				selectedView = v;

				break;
			}

			// 记录完后, 恢复跟踪
			trackingEnabled = true;
			((GameZoneActivity) context).onMenuSelected(v);
		}
	}

	/**
	 * @brief 清除选中
	 */
	protected final void clearSelection() {
		// The next click on any tab, including the current one, is then handled.
		selectedView = null;
	}

	/**
	 * @brief 更新新内容标识
	 */
	protected final void updateNewBadge() {
		// Visibility follows AppEngine.isUpdateAvailable(). Called at construction and from
		// refreshMenuBadge.
		newBadge.setVisibility(AppEngine.getInstance().isUpdateAvailable() ? View.VISIBLE : View.GONE);
	}

	/**
	 * @brief 禁止跟踪
	 */
	public final void disableTracking() {
		// Lasts until the next handled click, which sets it back to true; a click ignored as a
		// repeat leaves it false.
		trackingEnabled = false;
	}
}
