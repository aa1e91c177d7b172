/*
 * Deletes the cached flash files and databases off the UI thread. When it finishes, it reports
 * completion to MorePage's handler, unless the user cancelled the progress dialog in the meantime.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.ProgressDialog;
import android.os.Message;

import com.garbelix.flash.engine.flash.FlashTrack;

import java.io.File;

final class ClearCacheThread extends Thread {
	final ClearCacheAction action;
	private final ProgressDialog dialog;

	ClearCacheThread(ClearCacheAction action, ProgressDialog dialog) {
		this.action = action;
		this.dialog = dialog;
	}

	public final void run() {
		// The message is built before any deletion and carries the dialog, so the handler can
		// dismiss it.
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = dialog;
		action.page.cancelClear = false;
		action.page.deleteRecursive(new File("/sdcard/GameZone/flash"));
		action.page.deleteRecursive(new File(
				"/sdcard/GameZone/henoandroid.db"));
		action.page.deleteRecursive(new File(
				"/sdcard/GameZone/database"));
		// The native database is closed before the app-private database file is deleted.
		FlashTrack.JniCloseDB();
		action.page.deleteRecursive(new File(
				"/data/data/com.garbelix.flash/henoandroid.db"));
		if (!action.page.cancelClear) {
			action.page.handler.sendMessage(msg);
		}
	}
}
