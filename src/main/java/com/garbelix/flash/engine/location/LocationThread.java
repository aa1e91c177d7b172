package com.garbelix.flash.engine.location;

import android.os.Looper;

import com.garbelix.flash.cache.Logger;

final class LocationThread extends Thread {

	final LocationManager owner;

	LocationThread(LocationManager manager) {
		super();
		owner = manager;
	}

	@Override
	public final void run() {
		// The thread needs a Looper before b() runs; loop() then blocks, keeping the thread alive
		// after b() returns or fails.
		Looper.prepare();
		try {
			owner.locationClient.b();
		} catch (Exception e) {
			Logger.warn("LocationManager",
					(new StringBuilder("[startLocation] exception="))
							.append(e.getMessage()).toString());
		}
		Looper.loop();
	}
}
