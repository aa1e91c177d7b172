/*
 * Holds one recommended row's views, filled by RecommendedAdapter and stored as the row's tag so
 * that recycled rows skip findViewById. page links back to the owning GameListPage.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public final class ViewHolder {
	final GameListPage page;
    ImageView icon;
    TextView name;
    RatingBar ratingBar;
    TextView popularity;

    TextView progress;

    TextView size;

    ImageView pgMark;
    ImageView waiting;

    View btn;
    TextView btnText;
    ImageView btnProgressBg;

    public ViewHolder(GameListPage page) {
        this.page = page;
    }
}
