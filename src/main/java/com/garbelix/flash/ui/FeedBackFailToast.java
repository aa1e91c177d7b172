/*
 * Shows the short feedback-failure toast in the listener's activity. FeedBackListener posts it for
 * every error code other than 5 and 3.
 */
package com.garbelix.flash.ui;

import android.widget.Toast;

import com.garbelix.flash.R;

final class FeedBackFailToast implements Runnable {
	final FeedBackListener listener;
	
	FeedBackFailToast(FeedBackListener listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		Toast.makeText(this.listener.activity,
				this.listener.activity.getResources().getString(R.string.feedback_fail),
				Toast.LENGTH_SHORT).show();
	}
		
}
