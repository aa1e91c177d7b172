/*
 * Sizes the main page container from GameRelativeLayout's width and height fields, so it must run
 * only after those fields are set. The container gets full width and the layout height minus the
 * tab-row height. The row inside it is twice the layout width, so two pages sit side by side.
 */
package com.garbelix.flash.ui.gamezone;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garbelix.flash.R;

/**
 * 调整主界面Layout，以便在布局初始化时就设置主界面的Layout。
 * 
 */
final class LayoutAdjuster implements Runnable {
    final GameRelativeLayout layout;// 主界面布局容器
    
    /**
     * 构造器
     * @param layout 主界面布局容器
     */
    LayoutAdjuster(GameRelativeLayout layout) {
        this.layout = layout;
        
    }

    @Override
    public void run() {
        // 设置标签和主页面的布局
        FrameLayout pageContainer = (FrameLayout) this.layout
                .findViewById(R.id.page_container);
        // Height is the layout height less the tab-row dimension, e.g. 800 - 60 = 740 pixels.
        RelativeLayout.LayoutParams layParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, this.layout.height
                        - this.layout.getContext().getResources().getDimensionPixelSize(
                                R.dimen.option_menu_tab_height));
        pageContainer.setLayoutParams(layParams);
        LinearLayout contentLayout = (LinearLayout) this.layout
                .findViewById(R.id.page_row);
        // e.g. a layout width of 480 gives a 960-pixel row.
        FrameLayout.LayoutParams contentLayParams = new FrameLayout.LayoutParams(
               this.layout.width * 2,
                FrameLayout.LayoutParams.FILL_PARENT);
        contentLayout.setLayoutParams(contentLayParams);
        
    }

}
