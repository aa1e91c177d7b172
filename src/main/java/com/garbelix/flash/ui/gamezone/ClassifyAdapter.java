/*
 * Feeds a ClassifyPage's category list into a list view. Each row shows one ClassifyInfo's bitmap
 * and title, and the title gets a CategoryClickListener that opens that category. Count, items and
 * rows are all read from page.classifyList at call time, so the adapter keeps no copy of the list.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.model.ClassifyInfo;

final class ClassifyAdapter extends BaseAdapter {

	final ClassifyPage page;
    private final Context context;

    ClassifyAdapter(ClassifyPage page, Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no earlier row's
        // state can carry over to another position.
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.classify_item, null);
        ImageView categoryIcon = (ImageView) itemView
                .findViewById(R.id.category_icon);
        ClassifyInfo category = (ClassifyInfo) this.page.classifyList
                .get(position);
        categoryIcon.setImageBitmap(category.picBmp);

        TextView categoryName = (TextView) itemView
                .findViewById(R.id.category_name);
        categoryName.setText(category.title);

        // Only the name text gets the listener, so taps on the icon do not open the category.
        categoryName.setOnClickListener(new CategoryClickListener(this,
                category, context));
        return itemView;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return this.page.classifyList.get(position);
    }

    @Override
    public final int getCount() {
        return this.page.classifyList.size();
    }
}
