/*
 * Shows a long network toast on the page's context; it is posted to the page's handler when a
 * later list page fails with error 1 or 2.
 */
package com.garbelix.flash.ui.gamezone;

import android.widget.Toast;

final class ShowNetworkErrorToast implements Runnable {
	
    final GameListLoadCallback listCallback;
    
    ShowNetworkErrorToast(GameListLoadCallback listCallback) {
        this.listCallback = listCallback;
    }

	@Override
	public final void run() {
		Toast.makeText(listCallback.page.context, "网络不给力，请检查您的网络",
				Toast.LENGTH_LONG).show();
	}

}
