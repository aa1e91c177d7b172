/*
 * Second callback of GameZoneUpdateHandler's update prompt; its onCancel only fetches AppEngine
 * component 1 and increments the statistics counter k35, starting no download.
 */
package com.garbelix.flash.engine.update;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.base.DialogCallback;

final class GameZoneCancelCallback extends DialogCallback {
	final GameZoneUpdate manager;

	GameZoneCancelCallback(final GameZoneUpdate manager) {
		this.manager = manager;
	}

	@Override
	public final void onCancel() {
		AppEngine.getInstance().getComponent((byte) 1);
		StatisticsReporter.incrementCounter("k35");
	}
}
