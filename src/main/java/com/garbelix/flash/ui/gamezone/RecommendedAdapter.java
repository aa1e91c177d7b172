/*
 * Fills the recommended-games list from page.gameInfos, one GameInfo per row. Row views are reused
 * through a ViewHolder kept in each view's tag. Button state is left to page.updateItemButton and
 * button taps to page.buttonClickListener. Each drawn row records its game id's position in
 * page.gameIdToPosition.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.GameInfo;

final class RecommendedAdapter extends BaseAdapter {
	final GameListPage page;
    private final Context context;

    RecommendedAdapter(GameListPage page, Context context) {
        this.page = page;
        this.context = context;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a freshly inflated row looks up its views and gets the button listener. Recycled
        // rows reuse the holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.recommended_item, null);
            holder = new ViewHolder(page);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.pgMark = (ImageView) convertView.findViewById(R.id.pgMark);
            holder.ratingBar = (RatingBar) convertView
                    .findViewById(R.id.ratingBar);
            holder.popularity = (TextView) convertView
                    .findViewById(R.id.popularity);
            holder.size = (TextView) convertView.findViewById(R.id.size);
            holder.waiting = (ImageView) convertView
                    .findViewById(R.id.waiting);

            holder.progress = (TextView) convertView
                    .findViewById(R.id.progress);
            holder.btn = convertView.findViewById(R.id.btn);
            holder.btnText = (TextView) convertView.findViewById(R.id.btn_text);
            holder.btnProgressBg = (ImageView) convertView
                    .findViewById(R.id.btn_progress_bg);

            holder.btn.setOnClickListener(page.buttonClickListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GameInfo gameInfo = (GameInfo) page.gameInfos.get(position);


        Logger.debug("ListPage", String.valueOf(position) + " "
                + gameInfo.gameName + " " + gameInfo.progressText + " "
                + gameInfo.action);

       // Every row's action is set to 2 before drawing, so updateItemButton always receives 2. The
       // log line above shows the value held before this overwrite.
       gameInfo.action = 2;
        

        page.updateItemButton(gameInfo.action, holder, position);
        holder.name.setText(String.valueOf(gameInfo.gameName));

        if (gameInfo.isH5Game == 1)
            holder.pgMark.setVisibility(View.VISIBLE);
        else
            holder.pgMark.setVisibility(View.INVISIBLE);

        // The score is read as text and halved, so score 8 gives four stars. A score that does not
        // parse as a float throws.
        holder.ratingBar.setRating(Float.parseFloat(String
                .valueOf(gameInfo.score)) / 2f);
        holder.popularity.setText(String.valueOf(gameInfo.hot)
                + page.getResources().getString(R.string.popularity));
        holder.size.setText(gameInfo.size + "");

        // The fallback image matters for recycled rows, which would otherwise keep the previous
        // game's icon.
        if (gameInfo.icon != null)
            holder.icon.setImageBitmap(gameInfo.icon);
        else
            holder.icon.setImageResource(R.drawable.icon_1);

        // Records each game's position as its row is drawn. Rows never drawn have no entry, and
        // for a repeated id a later position overwrites an earlier one.
        page.gameIdToPosition.put(((GameInfo) page.gameInfos.get(position)).gameId,
                position);

        return convertView;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final Object getItem(int position) {
        return page.gameInfos.get(position);
    }

    @Override
    public final int getCount() {
        return page.gameInfos.size();
    }
}
