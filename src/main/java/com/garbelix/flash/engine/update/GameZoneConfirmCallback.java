/*
 * First callback of the GameZone update prompt. onCancel counts k17, shows a progress dialog
 * stored as manager.dialog, attaches a GameZoneDismissListener that cancels the download when the
 * dialog closes, and starts a download whose messages go to the manager's handler.
 */
package com.garbelix.flash.engine.update;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.DialogCallback;
import com.garbelix.flash.ui.base.DialogHelper;

final class GameZoneConfirmCallback extends DialogCallback {
	final GameZoneUpdate manager;
	private final PluginUpdater updater;

	GameZoneConfirmCallback(final GameZoneUpdate manager,
			final PluginUpdater updater) {
		this.manager = manager;
		this.updater = updater;
	}

	@Override
	public final void onCancel() {
		AppEngine.getInstance().getComponent((byte) 1);
		StatisticsReporter.incrementCounter("k17");
		manager.dialog = DialogHelper.showProgressDialog(manager.context);
		manager.dialog.setOnDismissListener(new GameZoneDismissListener(this, updater));
		updater.startDownload();
	}
}
