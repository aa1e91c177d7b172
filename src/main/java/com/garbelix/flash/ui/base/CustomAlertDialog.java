/*
 * A dialog with no title, built from a fixed layout that has a left button, a right button and a
 * container for one custom view. Each button setter either hides its button when the label is
 * null, or shows it with the label and a listener that dismisses the dialog before calling the
 * callback's onCancel. The two constructors differ only in their layout and in turning off the
 * background dimming.
 */
package com.garbelix.flash.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbelix.flash.R;

public final class CustomAlertDialog extends Dialog {
  	private Button leftButton;
	private Button rightButton;
	private LinearLayout extraLayout;
	private View customView;
	
	protected CustomAlertDialog(Context context) {
		super(context, R.style.MttAlertDlgStyle);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// feature changes once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		
		leftButton = (Button) findViewById(R.id.dialog_left);	
		rightButton = (Button) findViewById(R.id.dialog_right);	
		extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
	}
	
	// 透明对话框，背景不变暗
	public CustomAlertDialog(Context context, byte type) {
		super(context, R.style.MttAlertDlgStyle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_transparent);
		getWindow().getAttributes().dimAmount = 0.0f;
		
		leftButton = (Button) findViewById(R.id.dialog_left); 
		rightButton = (Button) findViewById(R.id.dialog_right);
		extraLayout = (LinearLayout) findViewById(R.id.dialog_extra_layout);
	}
	
	public final void setCustomView(View view) {
		// Clearing first means a later call replaces the earlier custom view instead of adding a
		// second one.
		extraLayout.removeAllViews();
		extraLayout.addView(view);	
		customView = view;
	}
	
	public final void setLeftButton(String name, DialogCallback listener) {
		if (null == name) {
			leftButton.setVisibility(View.GONE);
		} else {
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setText(name);
			// Each call attaches a new listener that replaces the previous one; a null callback is
			// allowed because the listener checks for it.
			leftButton.setOnClickListener(new LeftButtonListener(this, listener));
		}
	}
	
	public final void setRightButton(String name, DialogCallback listener) {
		if (null == name) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(name);
			rightButton.setOnClickListener(new RightButtonListener(this, listener));
		}	
	}
	
	/**
	 * The getters let callers swap the click listener after the dialog is built, as showExitDialog
	 * does with the left button.
	 */
	public final Button getLeftButton() {
		return leftButton;
	}
	
	public final Button getRightButton() {
		return rightButton;
	}
}
