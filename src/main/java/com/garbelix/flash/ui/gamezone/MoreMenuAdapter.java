/*
 * Backs the More page list with seven fixed entries taken from two parallel arrays of string and
 * drawable ids. Row order is shared with MorePage.onItemClick, which switches on position: 0 clear
 * cache, 1 update, 2 feedback, 3 push setting, 4 change account, 5 quit, 6 capture.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;

final class MoreMenuAdapter extends BaseAdapter {
    final MorePage page;

    /**
     * labels and icons must keep the same length and order. getCount uses labels only, so a
     * shorter icons array would throw in getView.
     */
    private int labels[] = {
    		R.string.clean_cache, 
            R.string.webview_more_update,
			R.string.feedback,
            R.string.pushsetting,
            R.string.change_account, R.string.webview_more_shutdown,R.string.menu_capture};
    private int icons[] = {R.drawable.more_clear,
            R.drawable.more_update,
            R.drawable.more_update,
            R.drawable.more_update,
            R.drawable.more_change, R.drawable.more_quit, R.drawable.more_update};

    MoreMenuAdapter(MorePage morePage) {
        this.page = morePage;
    }

    @Override
    public final int getCount() {
        return this.labels.length;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the label's string resource id, boxed, not the text itself.
        return labels[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field below, including the badge, is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.page.context).inflate(
                    R.layout.gamezone_more_item, null);
        }

        ImageView icon = (ImageView) convertView
                .findViewById(R.id.gz_more_item_icon);
        icon.setImageResource(this.icons[position]);
        
        TextView title = (TextView) convertView
                .findViewById(R.id.gz_more_item_name);
        title.setText(this.labels[position]);
        
        // The new-item badge shows only on the update row at position 1, and only while the engine
        // reports an update.
        if (AppEngine.getInstance().isUpdateAvailable()
                && position == 1)
            convertView.findViewById(R.id.gz_more_item_new).setVisibility(
                    View.VISIBLE);
        else
            convertView.findViewById(R.id.gz_more_item_new).setVisibility(
                    View.GONE);

        return convertView;
    }
}
