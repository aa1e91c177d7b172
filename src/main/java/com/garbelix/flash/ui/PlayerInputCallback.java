/*
 * Result callback for the player's text input dialog. On confirm it writes the text and selection
 * index into the static player; on both confirm and cancel it re-enables player input.
 */
package com.garbelix.flash.ui;

import com.garbelix.flash.ui.base.DialogCallback;

final class PlayerInputCallback extends DialogCallback {

    final PlayerMessageHandler handler;

    PlayerInputCallback(PlayerMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onInputConfirm(String text, int index) {
        PlayerActivity.player.textFieldSetText(text);
        PlayerActivity.player.selectionSetIndex(index);
        PlayerActivity.player.enableInput();
    }

    @Override
    public final void onCancel() {
        PlayerActivity.player.enableInput();
    }
}
