/*
 * Handler bound to FeedBackActivity. Each message goes to the base Handler, and the switch has no
 * cases, so nothing further happens here.
 */
package com.garbelix.flash.ui;

import android.os.Handler;
import android.os.Message;

final class FeedBackHandler extends Handler {
	final FeedBackActivity activity;
	FeedBackHandler(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		}
	}
}
