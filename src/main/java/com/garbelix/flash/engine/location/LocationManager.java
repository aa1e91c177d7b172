/*
 * Drives a location client from the tencent lbsapi package and keeps the latest data it delivers.
 * startLocation creates the client on first use with credentials from string resources, calls a(),
 * and starts a LocationThread that calls the client's b() on its own Looper thread. The callback
 * a(int) stores d()'s data when the result is 1. Client, thread and data are accessed under the
 * manager's monitor, except that LocationThread reads the client directly.
 */
package com.garbelix.flash.engine.location;

import android.content.Context;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.device.PhoneInfo;
import com.garbelix.flash.engine.Component;
import com.tencent.lbsapi.a_2;
import com.tencent.lbsapi.b_2;

public final class LocationManager implements Component, a_2 {

	private Context context;

	private String imei;

	/**
	 * Package-private so LocationThread can reach it; null before the first start and after
	 * stopLocation.
	 */
	b_2 locationClient;

	private byte[] locationData;

	private LocationThread locationThread;

	public LocationManager(Context context) {
		this.context = context;
		this.imei = PhoneInfo.getDeviceId(context);
		Logger.debug("LocationManager", "[LocationManager] imei=" + imei);
	}

	// Callback of the LBS client; on result 1 the latest location data is fetched.
	@Override
	public final void a(int type) {
		Logger.debug("LocationManager", "[onLocationNotification] result="
				+ type);
		if (type == 1) {
			synchronized (this) {
				if (locationClient != null)
					locationData = locationClient.d();
			}
		}
	}

	/**
	 * Returns the data stored by the last result-1 callback, not data produced by this call, so
	 * the first call may return null.
	 */
	public final byte[] startLocation() {
		synchronized (this) {
			if (locationClient == null)
				locationClient = new b_2(context, this, context
						.getString(R.string.lbs_user), context
						.getString(R.string.lbs_pwd), AppInfo
						.getFormattedVersion());
			locationClient.a();
			// One thread at a time waits for the client: the one left from an earlier start ends.
			if (locationThread != null)
				locationThread.quit();
			locationThread = new LocationThread(this);
			locationThread.start();
			byte[] data = locationData;
			return data;
		}
	}

	public final void stopLocation() {
		synchronized (this) {
			if (locationClient != null) {
				locationClient.c();
				locationClient.e();
				// Dropping the client makes the next startLocation build a new one. locationData
				// is kept, so that start may return data stored earlier.
				locationClient = null;
			}
			if (locationThread != null) {
				locationThread.quit();
				locationThread = null;
			}
		}
	}
}
