/*
 * Starts the forum activity's loading animation when run.
 */
package com.garbelix.flash.ui;

final class ForumRetryStartRunnable implements Runnable {
	final ForumActivity activity;
	
	ForumRetryStartRunnable(ForumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.loadingAnim.start();
	}
}
