/*
 * Fetches a DownloadTask's game icon on a background thread, only when the game-info table lacks
 * one, and hands any non-null bytes to the task's setIconData.
 */
package com.garbelix.flash.engine.download.task;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.NetworkManager;

final class GameIconLoader implements Runnable {
	final DownloadTask task;

	GameIconLoader(DownloadTask task) {
		this.task = task;
	}

	public final void run() {
		if (task.flashInfo != null && task.needsGameIcon()) {
			AppEngine.getInstance().getComponent((byte) 11);
			byte[] data = NetworkManager.downloadIcon(task.flashInfo.swfPath);
			Logger.info("DownloadTask", "download game icon! url = "
					+ task.flashInfo.swfPath);
			if (data != null) {
				task.setIconData(data);
				Logger.info("DownloadTask", "game icon download success!");
			}
		}
	}
}
