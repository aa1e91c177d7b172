/*
 * Runnable that starts a frame animation when run, letting the caller defer the start by posting
 * it to a view or handler.
 */
package com.garbelix.flash.ui;

import android.graphics.drawable.AnimationDrawable;

final class StartLoadingAnimRunnable implements Runnable {

	private final AnimationDrawable animation;
	
	final LoadingActivity activity;

	StartLoadingAnimRunnable(LoadingActivity activity,
			AnimationDrawable animation) {
		super();
		this.activity = activity;
		this.animation = animation;
	}

	@Override
	public final void run() {
		animation.start();
	}
}
