/*
 * Starts the cache clear when the confirm dialog from MorePage.clearCache calls onCancel. It
 * cancels failed download tasks, shows a cancellable progress dialog and hands the deletion to a
 * ClearCacheThread.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.ProgressDialog;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.download.DownloadManager;
import com.garbelix.flash.ui.base.DialogCallback;

final class ClearCacheAction extends DialogCallback {
	final MorePage page;

	ClearCacheAction(MorePage page) {
		this.page = page;
	}

	@Override
	public final void onCancel() {
		((DownloadManager) (AppEngine.getInstance()
				.getComponent((byte) 6))).cancelFailedTasks();
		// The flag is reset first so that a cancel left over from an earlier run does not stop
		// this one.
		page.cancelClear = false;
		ProgressDialog dialog = new ProgressDialog(page.context);
		dialog.setMessage(page.context.getString(R.string.more_cache_clearing));
		dialog.setOnCancelListener(new ClearCancelListener(this));
		dialog.show();
		(new ClearCacheThread(this, dialog)).start();
	}
}
