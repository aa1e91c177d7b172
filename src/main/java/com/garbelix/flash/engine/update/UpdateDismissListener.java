/*
 * Runs whenever AppUpdate's progress dialog is dismissed, by the user or by AppUpdateHandler on
 * finish, 100% progress or error. It cancels the shared PluginUpdater's download, counts k35 and
 * clears appUpdate.mUpdateDialog so that later progress messages skip the dialog.
 */
package com.garbelix.flash.engine.update;

import android.content.DialogInterface;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

final class UpdateDismissListener implements DialogInterface.OnDismissListener {
	final UpdateDialogCallback dialogCallback;
	private final PluginUpdater updater;

	UpdateDismissListener(final UpdateDialogCallback dialogCallback,
			final PluginUpdater updater) {
		this.dialogCallback = dialogCallback;
		this.updater = updater;
	}
	
	@Override
	public final void onDismiss(final DialogInterface dialog) {
		updater.cancelDownload();
		AppEngine.getInstance().getComponent((byte) 1);
		StatisticsReporter.incrementCounter("k35");
		dialogCallback.appUpdate.mUpdateDialog = null;
	}
}
