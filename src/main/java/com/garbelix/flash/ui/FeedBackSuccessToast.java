package com.garbelix.flash.ui;

import android.widget.Toast;

import com.garbelix.flash.R;

final class FeedBackSuccessToast implements Runnable {
	final FeedBackListener listener;

	FeedBackSuccessToast(FeedBackListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// The toast is created before finish(), while the
		// activity is still valid.
		Toast.makeText(this.listener.activity,
				this.listener.activity.getResources().getString(R.string.feedback_success),
				Toast.LENGTH_SHORT).show();
		this.listener.activity.progressDialog.cancel();
		this.listener.activity.finish();
	}
}
