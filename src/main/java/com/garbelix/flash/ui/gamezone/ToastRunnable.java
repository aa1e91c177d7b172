/*
 * When run, shows the stored message as a short Toast on the context of the listener's page.
 */
package com.garbelix.flash.ui.gamezone;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    private final String message;
    final ItemButtonClickListener listener;

    ToastRunnable(ItemButtonClickListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(listener.page.context, message, Toast.LENGTH_SHORT).show();
    }
}
