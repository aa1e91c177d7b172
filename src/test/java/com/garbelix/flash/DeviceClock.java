/*
 * Makes SystemClock.sleep block the calling thread for real, keeping the rest of Robolectric's
 * paused clock.
 */
package com.garbelix.flash;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The device's clock, with SystemClock.sleep waiting as on a device. Robolectric's sleep only moves its
 * clock on, so the app's polling threads (the floating window's monitor, a retry's pause) spin and flood
 * the main looper. Set for every test in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class DeviceClock extends ShadowPausedSystemClock {

    /**
     * Static like the method it stands in for; Robolectric runs it whenever any thread calls
     * SystemClock.sleep.
     */
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // as SystemClock.sleep, which keeps the interrupt for later
        }
    }
}
