/*
 * Restarts the loading spinner. LoginWebViewClient posts it when a page outside the login path
 * starts loading, after making the overlay visible again.
 */
package com.garbelix.flash.ui.account;

final class RestartAnimRunnable implements Runnable{
    final LoginActivity activity;
	RestartAnimRunnable(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.loadingAnim.start();
	}
}
