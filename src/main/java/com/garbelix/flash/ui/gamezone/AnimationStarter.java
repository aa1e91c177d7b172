/*
 * Runnable that starts an AnimationDrawable when run, for posting to a view or handler; owner
 * keeps the GameListPage that created it.
 */
package com.garbelix.flash.ui.gamezone;

import android.graphics.drawable.AnimationDrawable;

final class AnimationStarter implements Runnable {
	private final AnimationDrawable animation;
	final GameListPage owner;
	
	AnimationStarter(GameListPage page, AnimationDrawable animation) {
		owner = page;
				
		this.animation = animation;
	}

	public final void run() {
		animation.start();
	}
}
