/*
 * Cancelling the progress dialog sets cancelClear, which halts deleteRecursive and keeps the
 * thread from posting completion. The pages are then refreshed at once.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.DialogInterface;

final class ClearCancelListener implements android.content.DialogInterface.OnCancelListener {
    final ClearCacheAction action;

    ClearCancelListener(ClearCacheAction action) {
        this.action = action;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.action.page.cancelClear = true;
        ((GameZoneActivity) this.action.page.context).refreshPages();
    }
}
