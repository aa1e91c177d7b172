/*
 * Posted by FeedBackListener when sending fails with code 5, it shows the short over-limit toast
 * in that listener's activity.
 */
package com.garbelix.flash.ui;

import android.widget.Toast;

import com.garbelix.flash.R;

final class FeedBackOverlimitToast implements Runnable {
	final FeedBackListener listener;
	
	FeedBackOverlimitToast(FeedBackListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Unlike the success path, the activity stays open.
		Toast.makeText(this.listener.activity,
				this.listener.activity.getResources().getString(R.string.feedback_overlimit),
				Toast.LENGTH_SHORT).show();
	}
}
