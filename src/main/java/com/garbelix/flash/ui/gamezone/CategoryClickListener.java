/*
 * Handles taps on a category name. A tap that arrives while the page's game grid is marked as
 * scrolling only clears that mark. Any other tap opens SublistActivity for the tapped category.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.model.ClassifyInfo;
import com.garbelix.flash.ui.SublistActivity;

final class CategoryClickListener implements View.OnClickListener {
    final ClassifyAdapter adapter;
    private final ClassifyInfo category;
    private final Context context;

    CategoryClickListener(ClassifyAdapter adapter, ClassifyInfo category, Context context) {
        this.adapter = adapter;
        this.category = category;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        // The grid is reached through the adapter's page, so a tap counted during a grid scroll
        // opens nothing and the next tap opens the list.
        if (this.adapter.page.gameGrid.isScrolling()) {
            this.adapter.page.gameGrid.resetScrolling();
        } else {
            Bundle bundle = new Bundle();
            // The bundle keys listId and listTitle carry the category's subId and title to the
            // launched activity.
            bundle.putString("listId", this.category.subId);
            bundle.putString("listTitle", this.category.title);
            ActivityLauncher.startActivityWithBundle(context,
            		bundle, SublistActivity.class);
        }
    }
}
