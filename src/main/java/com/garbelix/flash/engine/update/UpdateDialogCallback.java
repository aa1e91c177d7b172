/*
 * First callback of AppUpdate's update prompt. onCancel counts k17, shows a progress dialog stored
 * in appUpdate.mUpdateDialog and attaches an UpdateDismissListener. It then starts the download,
 * whose messages go to the AppUpdateHandler that was given to the PluginUpdater.
 */
package com.garbelix.flash.engine.update;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.DialogCallback;
import com.garbelix.flash.ui.base.DialogHelper;

final class UpdateDialogCallback extends DialogCallback {
	final AppUpdate appUpdate;
	private final PluginUpdater updater;

	UpdateDialogCallback(final AppUpdate appUpdate, final PluginUpdater updater) {
		this.appUpdate = appUpdate;
		this.updater = updater;
	}

	@Override
	public final void onCancel() {
		AppEngine.getInstance().getComponent((byte) 1);
		StatisticsReporter.incrementCounter("k17");
		appUpdate.mUpdateDialog = DialogHelper.showProgressDialog(appUpdate.mContext);
		appUpdate.mUpdateDialog.setOnDismissListener(new UpdateDismissListener(this, updater));
		updater.startDownload();
	}
}
