/*
 * Hides the game list and shows the error view of the page behind a GameListLoadCallback; it is
 * posted to the page's handler when page 0 fails.
 */
package com.garbelix.flash.ui.gamezone;

import android.view.View;

final class ShowErrorViewRunnable implements Runnable {
    final GameListLoadCallback listCallback;

    ShowErrorViewRunnable(GameListLoadCallback listCallback) {
        this.listCallback = listCallback;
    }

	@Override
	public final void run() {
		listCallback.page.listView.setVisibility(View.GONE);
		listCallback.page.errorView.setVisibility(View.VISIBLE);

	}
}
