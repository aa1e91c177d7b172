/*
 * Starts an AnimationDrawable when run; GameListPage posts it to a row's waiting view so start()
 * runs from the view's queue, not during the button update.
 */
package com.garbelix.flash.ui.gamezone;

import android.graphics.drawable.AnimationDrawable;

final class StartLoadingAnimation implements Runnable {
    final GameListPage page;
    private final AnimationDrawable animation;

    StartLoadingAnimation(GameListPage page, AnimationDrawable animation) {
        this.page = page;
        this.animation = animation;
    }

	@Override
	public final void run() {
		animation.start();
	}
}
