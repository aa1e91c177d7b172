/*
 * Closes the feedback screen by finishing its activity when the attached view is clicked.
 */
package com.garbelix.flash.ui;

import android.view.View;

final class FeedBackCloseListener implements View.OnClickListener {
	final FeedBackActivity activity;
	
	FeedBackCloseListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
