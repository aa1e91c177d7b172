/*
 * Starts the login spinner; initViews posts it to the launcher view so it runs on a later turn of
 * the message loop.
 */
package com.garbelix.flash.ui.account;

final class LaunchAnimRunnable implements Runnable {
    final LoginActivity activity;
	LaunchAnimRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadingAnim.start();
	}
}
