/*
 * Cancel handler for dialogs. It runs the callback's onCancel, so the callback must not be null,
 * then dismisses the dialog and requests garbage collection.
 */
package com.garbelix.flash.ui.base;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private final DialogCallback callback;

    DialogCancelListener(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        callback.onCancel();
        dialog.dismiss();
        System.gc();
    }
}
