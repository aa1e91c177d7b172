/*
 * Menu bar for WebViewActivity. It is a LinearLayout that holds a "more" icon and a "more" panel;
 * the panel starts hidden and setMoreVisible shows or hides it. Both constructors go through init,
 * which also fetches engine component 1 as a StatisticsReporter.
 */
package com.garbelix.flash.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.WebViewActivity;

/**
 * WebViewActivity 的主菜单
 *
 */
public class MainMenu extends LinearLayout implements View.OnClickListener {
	private WebViewActivity webActivity;
	private ImageView moreIcon;
	private View moreView;
	private StatisticsReporter reporter;
	
	public MainMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public MainMenu(WebViewActivity activity){
		super(activity);
		init(activity);
	}
	
	private void init(Context context) {
		// The cast fails with ClassCastException for any other context, so this view can only be
		// built or inflated inside WebViewActivity.
		this.webActivity = (WebViewActivity) context;
		reporter = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
		// The menu bar: the "more" icon and the "more" panel it belongs to (hidden at first).
		moreIcon = new ImageView(context);
		moreIcon.setImageResource(R.drawable.menu_gray);
		moreIcon.setOnClickListener(this);
		addView(moreIcon);
		moreView = new LinearLayout(context);
		// GONE rather than INVISIBLE, so the hidden panel takes no room in the bar.
		moreView.setVisibility(GONE);
		addView(moreView);
	}

	@Override
	public void onClick(View view) {
		view.getId();
	}

	public final void setMoreVisible(boolean isVisible) {
		Logger.verbose("Tiny", "[updateMore] visible=" + isVisible);
		if (isVisible) {
			moreView.setVisibility(VISIBLE);
		} else {
			moreView.setVisibility(GONE);
		}
	}
	
	public final ImageView getMoreIcon() {
		return moreIcon;
	}
	
	public final View getMoreView() {
		return moreView;
	}
}
