/*
 * Runs whenever the GameZone download progress dialog is dismissed, whether by the user or by
 * GameZoneUpdateHandler on finish, 100% progress or error. It cancels the download through the
 * shared PluginUpdater, counts k18 and clears manager.dialog so the handler stops updating it.
 */
package com.garbelix.flash.engine.update;

import android.content.DialogInterface;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

final class GameZoneDismissListener implements DialogInterface.OnDismissListener {
	final GameZoneConfirmCallback callback;
	private final PluginUpdater updater;

	GameZoneDismissListener(final GameZoneConfirmCallback callback,
                            final PluginUpdater updater) {
		this.callback = callback;
		this.updater = updater;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		this.updater.cancelDownload();
		AppEngine.getInstance().getComponent((byte) 1);
		StatisticsReporter.incrementCounter("k18");
		callback.manager.dialog = null;
	}
}
