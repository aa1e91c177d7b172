package com.garbelix.flash.ui.base;

/**
 * All methods are empty defaults, so subclasses override only what they need. Plain button presses
 * in CustomAlertDialog arrive as onCancel.
 */
public abstract class DialogCallback {
    /**
     * Callback function when the confirm button of the exit dialog is pressed.
     */
    public void onConfirm() {
    }

    /**
     * Callback function when a dialog button is pressed or the dialog is cancelled.
     */
    public void onCancel() {
    }
    
    /**
     * Input dialog confirmed callback.
     * @param text Input text.
     * @param pos  Cursor position, which may be usful when editing.
     */
    public void onInputConfirm(String text, int pos) {
    }
}
