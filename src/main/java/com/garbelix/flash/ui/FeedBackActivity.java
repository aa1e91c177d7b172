/*
 * Shows a feedback form whose back and submit buttons hand this activity to separate listener
 * classes. initViews fetches component 11 from AppEngine as the network service they can use, and
 * handler and feedbackListener are created with the activity object.
 */
package com.garbelix.flash.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.ByteCallback;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.ui.base.BaseActivity;

public class FeedBackActivity extends BaseActivity {
	ProgressDialog progressDialog;
	NetworkManager feedbackService;
	private View backButton;
	private View submitButton;
	EditText feedbackEdit;
	
	@Override
	public final void initViews() {
		
		setContentView(R.layout.feedback_layout);
		
		feedbackService = (NetworkManager) AppEngine
				.getInstance()
				.getComponent((byte) 11);
		backButton = findViewById(R.id.feedback_back);
		submitButton = findViewById(R.id.feedback_submit_btn);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);

		backButton.setOnClickListener(new FeedBackCloseListener(this));
		submitButton.setOnClickListener(new FeedBackSubmitListener(this));

	}
	
	/**
	 * The dialog is shown and returned but not stored in progressDialog, so the caller must keep
	 * it and dismiss it.
	 */
	ProgressDialog showWaitingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.feedback_waiting));
		dialog.show();
		return dialog;
	}
	
	@Override
	public final byte getPageType() {
		return 11;
	}
	
	Handler handler=new FeedBackHandler(this);
	ByteCallback feedbackListener=new FeedBackListener(this);
	
}
