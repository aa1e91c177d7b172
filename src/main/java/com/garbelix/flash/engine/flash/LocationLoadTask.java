/*
 * Reads location bytes from the engine's component 3. When data comes back it is parsed into the
 * track's locationInfo. Either way the task then wakes the track through notifyEx.
 */
package com.garbelix.flash.engine.flash;

import com.garbelix.flash.cache.LocationParser;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.location.LocationManager;

/**
 * 任务：读取定位数据
 */
final class LocationLoadTask implements Runnable {

	final FlashTrack track;

	LocationLoadTask(FlashTrack track) {
		this.track = track;
	}

	@Override
	public final void run() {
		// 读取定位组件
		LocationManager locationManager = (LocationManager) AppEngine
				.getInstance().getComponent((byte) 3);
		byte[] buffer = locationManager.startLocation();
		if(null!=buffer){
			track.locationInfo = LocationParser.parse(buffer);
		}
		track.notifyEx();
	}
}
