/*
 * Starts the forum activity's loading animation when run.
 */
package com.garbelix.flash.ui;

final class ForumStartRunnable implements Runnable {
	final ForumActivity activity;
	
	ForumStartRunnable(ForumActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.loadingAnim.start();
	}
}
