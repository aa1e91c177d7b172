/*
 * Receives the result of the NetworkManager.checkUpdate call started by GameZoneUpdate and turns
 * it into a message on the manager's handler. A reply becomes APP_UPDATE_GETREQUEST with a
 * PluginUpdateInfo in obj, a failure becomes what 5 and up-to-date becomes what 7. Every path then
 * cancels the progress dialog when one was shown.
 */
package com.garbelix.flash.engine.update;

import MTT.PluginRspInfo;

import android.app.ProgressDialog;
import android.os.Message;

import com.garbelix.flash.engine.config.PluginCallback;

final class GameZoneCheckCallback implements PluginCallback {
	final GameZoneUpdate manager;
	private final ProgressDialog progressDialog;

	GameZoneCheckCallback(final GameZoneUpdate manager, final ProgressDialog pd) {
		this.manager = manager;
		progressDialog = pd;
	}

	@Override
	public final void onReply(final PluginRspInfo info) {
		if (info != null) {
			// isUpdateAvailable compares versions only for a reply marked as checked.
			info.setPluginChecked(true);
			PluginUpdateInfo wrapper = new PluginUpdateInfo(info);
			Message msg = Message.obtain();
			msg.what = AppUpdate.APP_UPDATE_GETREQUEST;
			msg.obj = wrapper;
			// arg1 is left unset; GameZoneUpdateHandler reads only obj for this message.
			manager.handler.sendMessage(msg);
		} else {
			// No info ends the check as an empty reply does (onFailure).
			manager.handler.sendEmptyMessage(5);
		}
		
		if (progressDialog != null) {
		    progressDialog.cancel();
		}
	}

	@Override
	public final void onFailure() {
		Message msg = Message.obtain();
		msg.what = 5;//超时
		manager.handler.sendMessage(msg);
		
		if (progressDialog != null) {
		    progressDialog.cancel();
		}
	}

	@Override
	public final void onUpToDate() {
		Message msg = Message.obtain();
		msg.what = 7;//最新版本
		manager.handler.sendMessage(msg);
		
		if (progressDialog != null) {
            progressDialog.cancel();
		}
	}
}
