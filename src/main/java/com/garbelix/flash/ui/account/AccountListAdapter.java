/*
 * Backs the account ListView with the owning activity's accounts list. Each row shows the
 * account's avatar, nickname and qq, plus a marker that depends on the owner's modifying flag.
 * Rows keep no state of their own: every getView call reads owner.accounts and owner.modifying
 * again, so the activity only has to change them and call notifyDataSetChanged.
 */
package com.garbelix.flash.ui.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.engine.AppEngine;

final class AccountListAdapter extends BaseAdapter {
    final AccountManagerActivity owner;
	AccountListAdapter(AccountManagerActivity owner) {
		this.owner = owner;
	}

	@Override
	public final int getCount() {
		return owner.accounts.size();
	}

	@Override
	public final Object getItem(int pos) {
		return owner.accounts.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		// The position doubles as the id, so ids shift when an account is removed; the activity's
		// item click uses pos rather than this id.
		return pos;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
        View view = convertView;
        ImageView checkView = null;
        UserInfo userInfo = (UserInfo) owner.accounts.get(pos);
		// A recycled convertView may have shown a different account, so every field below is set
		// on every call.
		if (convertView == null)
			view = LayoutInflater.from(owner).inflate(R.layout.account_item, null);
		// Decodes the avatar once and caches the bitmap on the UserInfo itself. Stored avatarData
		// is used when present; otherwise the default icon from BitmapUtils is used.
		if(userInfo.imgBmp==null){
            if(userInfo.avatarData !=null){
                userInfo.imgBmp = BitmapUtils.bytesToBitmap(userInfo.avatarData);
            }else{
                userInfo.imgBmp = BitmapUtils.getIconBitmap(owner);
            }

        }
        ((ImageView)view.findViewById(R.id.account_item_icon)).setImageBitmap(userInfo.imgBmp);
        ((TextView)view.findViewById(R.id.account_item_nickname)).setText(userInfo.nickname);
        ((TextView)view.findViewById(R.id.account_item_qq)).setText(userInfo.qq);
        checkView = (ImageView)view.findViewById(R.id.account_item_check);
        Logger.debug("Tiny", "isMofiy=" + owner.modifying);
        // In modifying mode the marker becomes a delete button bound to this row's account.
        // Otherwise its listener is cleared, so a recycled row cannot still trigger a delete.
        if(owner.modifying){
            checkView.setImageResource(R.drawable.delete);
            checkView.setOnClickListener(new DeleteClickListener(this,userInfo));
        } else { Logger.debug("Tiny", "userInfo.sid=" + (userInfo.token == null ? "null" : "***"));
            Logger.debug("Tiny", "AppEngine.getInstance().getAppSid()=" + (AppEngine.getInstance().getSid() == null ? "null" : "***"));
            // The check mark appears only on the account whose token equals the engine's current
            // sid, and the marker is emptied on all other rows.
            if(AppEngine.getInstance().getSid().equals(userInfo.token)){
                checkView.setImageResource(R.drawable.add_ok);
            }else{
                checkView.setImageDrawable(null);
            }
            checkView.setOnClickListener(null);
        }

		return view;
	}

}
