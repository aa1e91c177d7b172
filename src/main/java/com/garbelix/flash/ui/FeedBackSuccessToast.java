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
		// Duration 0 is Toast.LENGTH_SHORT. The toast is created before finish(), while the
		// activity is still valid.
		Toast.makeText(this.listener.activity,
				this.listener.activity.getResources().getString(R.string.feedback_success),
				0).show();
		this.listener.activity.progressDialog.cancel();
		this.listener.activity.finish();
	}
}
