/*
 * Checks that FlashTrack.getLocationInfo, called from one engine thread, returns the latitude,
 * longitude and accuracy the shadow LocationManager reports. It also checks that repeated calls do
 * not pile up LocationThread threads. The GPS provider is enabled and given a last known location
 * before the activity the track is bound to is launched.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garbelix.flash.engine.flash.FlashTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    @Test
    public void engineGetsTheLocationTheSdkReports() throws Exception {
        Host.server();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9);
        here.setLongitude(116.4);
        here.setAccuracy(25f);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FlashTrack track = new FlashTrack(Host.launch(), null, 480, 320, 1f, 1f, FlashTrack.RENDER_CONFIG_RGB565);
        ExecutorService engine = Executors.newSingleThreadExecutor(); // the engine asks from its own thread
        // LocationThread instances are counted before the first call, so threads left by earlier
        // tests do not count against this one.
        long waiting = locationThreads();

        // each call returns what the SDK reported to an earlier one
        String info = "";
        // Stops as soon as the expected text comes back, after at most three calls; the accuracy
        // of 25f prints as 25.0.
        for (int i = 0; i < 3 && !info.equals("39.9,116.4,25.0"); i++) {
            Future<String> call = engine.submit(track::getLocationInfo);
            // Host.waitFor keeps idling the main looper while the engine thread works, instead of
            // blocking the test thread in get().
            Host.waitFor(call::isDone);
            info = call.get();
        }
        engine.shutdown();
        assertEquals("39.9,116.4,25.0", info);
        Host.waitFor(() -> locationThreads() <= waiting + 1); // one thread waits on the SDK, not one per call
    }

    /**
     * Threads are matched by their simple class name, so any thread class named LocationThread
     * counts, whatever its package.
     */
    private static long locationThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getSimpleName().equals("LocationThread")).count();
    }
}
