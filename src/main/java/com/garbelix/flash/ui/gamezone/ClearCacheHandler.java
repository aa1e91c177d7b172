/*
 * Receives messages from MorePage and its clearing thread on the looper of the thread that built
 * MorePage, so the toasts, the dialog dismissal and the page refresh all run there.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.garbelix.flash.R;

final class ClearCacheHandler extends Handler {
	final MorePage page;

	ClearCacheHandler(MorePage page) {
		this.page = page;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		// 0xff01 is MorePage's TOAST_WHAT, and obj holds the storage status text to show.
		case 0xff01:
			Toast.makeText(page.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			break;
		// Code 4 comes from ClearCacheThread with its progress dialog as obj. page.context must be
		// a GameZoneActivity, or the cast throws.
		case 4:
			ProgressDialog dialog = (ProgressDialog) msg.obj;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			((GameZoneActivity) page.context).refreshPages();
			Toast.makeText(page.context,
					page.context.getString(R.string.more_cache_toast), Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}
}
