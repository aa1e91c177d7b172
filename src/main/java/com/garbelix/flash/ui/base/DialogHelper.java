package com.garbelix.flash.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.flash.R;

/**
 * 对话框Helper 对各种对话框抽象成共同的方法 调用方尽量通过这个类中的方法调用画对话框
 * 
 */
public abstract class DialogHelper {

    /**
     * Display a modal input text dialog.
     * 
     * @param activity
     *            Context
     * @param callback
     *            Dialog callback function.
     * @param initialCursor
     *            Initial cursor position; a negative value puts the cursor
     *            at the beginning.
     * @param inputText
     *            Text initially displayed in text editor.
     */
    public static synchronized void showInputDialog(
            Context activity,
            DialogCallback callback, 
            int initialCursor,
            String inputText) {
        AlertDialog.Builder textBox = new AlertDialog.Builder(activity);
        
        EditText editText = new EditText(activity);
        editText.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // setSelection below needs initialCursor to be no greater than the length of inputText. A
        // larger value makes EditText throw IndexOutOfBoundsException.
        editText.setText(inputText);
        // Set cursor position.
        editText.setSelection((initialCursor >= 0) ? initialCursor : 0);
        textBox.setView(editText);
        
        // Only a positive button is set. The cancel listener covers back and outside-touch
        // cancellation, so callback must be non-null on both paths.
        textBox.setPositiveButton(R.string.ok, new InputConfirmListener(editText, callback));
        textBox.setOnCancelListener(new DialogCancelListener(callback));
        
        editText.requestFocus(); // Require focus, in case soft keypad not being automatically popped up.
        textBox.show();
    }
    
    /**
     * 退出窗口，提供确定取消按钮
     * @param activity
     * @param callback
     * @return
     */
    public static synchronized CustomAlertDialog showExitDialog(Context activity, DialogCallback callback) {
    	View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_exit, null);
    	// The checkbox row is hidden, but the checkbox is still looked up and passed to
    	// ExtraConfirmListener, which dereferences it.
    	extra.findViewById(R.id.extra_cb_layout).setVisibility(View.GONE);
    	CheckBox cb = (CheckBox) extra.findViewById(R.id.extra_cb);
    	// Left is confirm with the callback, right is cancel with no callback. The left listener
    	// is replaced right after building.
    	CustomAlertDialog dlg = buildDialog(activity, activity.getString(R.string.dialog_confirm), callback,
    			activity.getString(R.string.dialog_cancel), null, extra);
    	// This replaces the LeftButtonListener set in buildDialog, so pressing confirm reaches
    	// onConfirm instead of onCancel.
    	dlg.getLeftButton().setOnClickListener(new ExtraConfirmListener(dlg, callback, cb));
    	dlg.getLeftButton().requestFocus();	
    	dlg.show();
    	return dlg;
    }
    
    public static synchronized CustomAlertDialog showProgressDialog(Context activity) {
    	View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_progress, null);
    	ProgressBar bar = (ProgressBar) extra.findViewById(R.id.extra_progress_bar);
    	TextView textView = (TextView) extra.findViewById(R.id.extra_progress_text);
    	// Starts at 0 and "0%". The dialog is returned so the bar and text can be changed after it
    	// is shown. Only the left cancel button appears, and it just dismisses.
    	bar.setProgress(0);
    	textView.setText("0%");
    	CustomAlertDialog dlg = buildDialog(activity, activity.getString(R.string.dialog_cancel),
    			null, null, null, extra);
    	dlg.show();
    	return dlg;
    }
    
    /**
     * Display a message with confirm and cancel buttons.
     *  
     * @param activity Context
     * @param msgRes   Resource ID of the string to display.
     * @param callback Callback of the confirm button.
     */
    public static synchronized void showMessageDialog(Context activity, int msgRes, DialogCallback callback) {
        // The callback sits on the left confirm button. LeftButtonListener reports the press
        // through onCancel, not onConfirm.
        showTextDialogWithCallbacks(activity, activity.getString(msgRes), callback, null);
    }
    
    /**
     * Display a simple text dialog.
     * 
     * @param activity     Context
     * @param leftString   Text of the left button
     * @param rightString  Text of the right button
     * @param msg          Text to display
     * @param callback     Callback of the left button
     */
    public static synchronized CustomAlertDialog showTextDialog(Context activity, String leftString, String rightString, String msg, DialogCallback callback) {
        View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_text, null);
        TextView tv = (TextView) extra.findViewById(R.id.extra_text);
    	tv.setText(msg);
    	// The right button only dismisses. A null leftString or rightString hides that button.
    	CustomAlertDialog dlg = buildSimpleDialog(activity, leftString, callback, rightString, extra);
    	dlg.show();
    	return dlg;
    }
    
    /**
     * leftCallback goes on the left confirm button and rightCallback on the right cancel button. Both are
     * invoked through onCancel.
     */
    public static synchronized void showTextDialogWithCallbacks(Context activity, String text, 
    		DialogCallback leftCallback, DialogCallback rightCallback) {
    	View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_text, null);
    	TextView tv = (TextView) extra.findViewById(R.id.extra_text);
    	tv.setText(text);
    	CustomAlertDialog dlg = buildDialog(activity, activity.getString(R.string.dialog_confirm), leftCallback,
    			activity.getString(R.string.dialog_cancel), rightCallback, extra);
    	dlg.show();
    }

    /**
     * dialog加按键处理
     * @param activity
     * @param text
     * @param leftCallback
     * @param rightCallback
     * @param listener
     */
    public static synchronized void showKeyTextDialog(Context activity, String text, 
    		DialogCallback leftCallback, DialogCallback rightCallback, DialogInterface.OnKeyListener listener) {
    	View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_text, null);
    	TextView tv = (TextView) extra.findViewById(R.id.extra_text);
    	tv.setText(text);
    	// Same layout as showTextDialogWithCallbacks, plus a key listener set on the dialog.
    	CustomAlertDialog dlg = buildKeyDialog(activity, activity.getString(R.string.dialog_confirm), leftCallback,
    			activity.getString(R.string.dialog_cancel), rightCallback, listener, extra);
    	dlg.show();
    }
    public static synchronized void showKeyTextDialogSimple(Context activity, String text,
    		DialogCallback leftCallback, DialogInterface.OnKeyListener listener) {
    	View extra = LayoutInflater.from(activity).inflate(R.layout.dialog_extra_text, null);
    	TextView tv = (TextView) extra.findViewById(R.id.extra_text);
    	tv.setText(text);
    	// A null right string hides the right button, so only the confirm button is shown.
    	CustomAlertDialog dlg = buildKeyDialog(activity, activity.getString(R.string.dialog_confirm), leftCallback,
    			null, null, listener, extra);
    	dlg.show();
    }
    
	/**
	 * The build methods create the dialog but never show it. Each public show method calls show
	 * itself, while buildViewDialog leaves that to the caller.
	 */
	private static synchronized CustomAlertDialog buildKeyDialog(Context activity, String leftString, 
			DialogCallback leftCallback, String rightString, DialogCallback rightCallback, 
			DialogInterface.OnKeyListener callback, View view)
	{
	    CustomAlertDialog dlg = new CustomAlertDialog(activity);
	    dlg.setLeftButton(leftString, leftCallback);
	    dlg.setRightButton(rightString, rightCallback);
	    dlg.setOnKeyListener(callback);
	    dlg.setCustomView(view);
	    return dlg;
	}
    
    private static synchronized CustomAlertDialog buildDialog(Context activity, String leftString, 
    		DialogCallback leftCallback, String rightString, DialogCallback rightCallback, View view) 
    {
    	CustomAlertDialog dlg = new CustomAlertDialog(activity);
    	dlg.setLeftButton(leftString, leftCallback);
    	dlg.setRightButton(rightString, rightCallback);
    	dlg.setCustomView(view);
    	return dlg;
    }
    
    //右边的按钮没有回调
    private static synchronized CustomAlertDialog buildSimpleDialog(Context activity, String leftString,
            DialogCallback leftCallback, String rightString, View view)
    {
        CustomAlertDialog dlg = new CustomAlertDialog(activity);
        dlg.setLeftButton(leftString, leftCallback);
        dlg.setRightButton(rightString, null);
        dlg.setCustomView(view);
        return dlg;
    }
    
    /**
     * 透明背景的对话框，两个按钮都没有回调，不自动显示
     * @param activity
     * @param leftString
     * @param rightString
     * @param contentView
     * @return
     */
    public static synchronized CustomAlertDialog buildViewDialog(Context activity, String leftString, String rightString, View contentView) {
    	// Any byte value selects the transparent, undimmed constructor; the value itself is not
    	// read.
    	CustomAlertDialog dlg = new CustomAlertDialog(activity, (byte) 0);
    	dlg.setLeftButton(leftString, null);
    	dlg.setRightButton(rightString, null);
    	dlg.setCustomView(contentView);
    	return dlg;
    }
}
