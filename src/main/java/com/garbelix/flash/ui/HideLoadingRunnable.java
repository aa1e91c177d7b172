/*
 * Runnable that ends a loading indicator: it stops the frame animation, makes it fully transparent
 * and hides the accompanying text view, so it can be posted to the UI thread.
 */
package com.garbelix.flash.ui;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.TextView;

final class HideLoadingRunnable implements Runnable {

	private final AnimationDrawable animation;

	private final TextView textView;
	
	final LoadingActivity activity;

	HideLoadingRunnable(LoadingActivity activity,
			AnimationDrawable animation, TextView textView) {
		super();
		this.activity = activity;
		this.animation = animation;
		this.textView = textView;
	}

	@Override
	public final void run() {
		animation.stop();
		animation.setAlpha(0);
		textView.setVisibility(View.INVISIBLE);
	}
}
