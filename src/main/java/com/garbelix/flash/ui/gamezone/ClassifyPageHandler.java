/*
 * Handles messages for a ClassifyPage on that page's thread: message 0 carrying a List replaces
 * the page's classifyList and refreshes its adapter.
 */
package com.garbelix.flash.ui.gamezone;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class ClassifyPageHandler extends Handler {
	final ClassifyPage page;

	ClassifyPageHandler(ClassifyPage page) {
		super();
		this.page = page;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			List classifyList = (List) msg.obj;

			// A null obj leaves the current list and adapter untouched.
			if (classifyList != null) {
				for (int j = 0; j < ClassifyPage.categoryNames.length; j++) {
					page.classifyList = classifyList;
				}
				page.adapter.notifyDataSetChanged();
			}

			break;
		}
		}
	}
}
