package com.garbelix.flash.engine.location;

import android.os.Looper;

import com.garbelix.flash.cache.Logger;

final class LocationThread extends Thread {

	final LocationManager owner;

	private Looper looper;

	private boolean quit;

	LocationThread(LocationManager manager) {
		super();
		owner = manager;
	}

	/**
	 * Ends the thread: its loop stops, or, before it has started, does not start.
	 */
	final synchronized void quit() {
		quit = true;
		if (looper != null)
			looper.quit();
	}

	@Override
	public final void run() {
		// The thread needs a Looper before b() runs; loop() then blocks, keeping the thread alive
		// after b() returns or fails, until quit().
		Looper.prepare();
		synchronized (this) {
			if (quit)
				return;
			looper = Looper.myLooper();
		}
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
