/*
 * Receives the result of sending feedback and turns it into UI work, mostly by posting runnables
 * to the activity's handler.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.engine.config.ByteCallback;
import com.garbelix.flash.ui.account.LoginActivity;

final class FeedBackListener implements ByteCallback {
	final FeedBackActivity activity;
	
	FeedBackListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess() {
		// The posted toast also cancels the progress dialog and finishes
		// the activity.
		this.activity.handler.post(new FeedBackSuccessToast(this));
	}

	@Override
	public final void onError(byte errorCode) {
		// The progress dialog is cancelled on every error before branching. Code 5 posts the
		// over-limit toast. Code 3 starts the login screen directly, not through the handler. Any
		// other code posts the generic failure toast.
		this.activity.progressDialog.cancel();
		if (errorCode == 5) {
			this.activity.handler.post(new FeedBackOverlimitToast(this));
		} else if (errorCode == 3) {
			ActivityLauncher.startActivity(this.activity, LoginActivity.class);
		} else {
			this.activity.handler.post(new FeedBackFailToast(this));
		}
	}
}
