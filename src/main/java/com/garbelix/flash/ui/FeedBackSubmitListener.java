/*
 * Handles the submit button for feedback. Empty input gets a toast; otherwise the k31 counter is
 * bumped, a waiting dialog is shown and the text is sent with the activity's result listener.
 */
package com.garbelix.flash.ui;

import android.view.View;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

final class FeedBackSubmitListener implements View.OnClickListener {
	final FeedBackActivity activity;

	FeedBackSubmitListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Only zero-length text is rejected, so text made only of spaces is still sent.
		if (this.activity.feedbackEdit.getText().toString().length() == 0) {
			Toast.makeText(this.activity,
					this.activity.getResources().getString(R.string.feedback_no_null),
					Toast.LENGTH_SHORT).show();
		} else {
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k31");
			// The dialog is stored before sending because FeedBackListener and the success toast
			// later cancel activity.progressDialog.
			activity.progressDialog = activity.showWaitingDialog();
			activity.feedbackService.sendFeedback(activity.feedbackEdit.getText().toString(), activity.feedbackListener);
		}		
	}
}
