/*
 * Positive-button handler for the input dialog. It reads the field's text and the start of its
 * selection and passes both to onInputConfirm before it dismisses the dialog and requests garbage
 * collection.
 */
package com.garbelix.flash.ui.base;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputConfirmListener implements DialogInterface.OnClickListener {
    private final EditText editText;
    private final DialogCallback callback;
    
    InputConfirmListener(EditText editText, DialogCallback callback) {
        this.editText = editText;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String keyword = editText.getText().toString();
        int pos = editText.getSelectionStart();
        callback.onInputConfirm(keyword, pos);
        dialog.dismiss();
        System.gc();
    }
}
