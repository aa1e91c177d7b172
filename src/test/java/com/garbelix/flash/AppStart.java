/*
 * Manual launch of the app under Robolectric. It starts the launcher entry through Host, waits
 * four seconds of wall time, prints the activity in front, and saves a screenshot of it.
 */
package com.garbelix.flash;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README start, run by name (not part of the suite): Robolectric hosts the app, which is
 * started from its launcher entry; the activity in front is printed and saved as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in game server: " + Host.server().base());
        Activity front = Host.launch();
        long end = System.currentTimeMillis() + 4000;
        // The condition turns true only after 4000 ms, giving the app that long to settle before
        // the screenshot.
        Host.waitFor(() -> System.currentTimeMillis() > end);
        System.out.println("Activity in front: " + front.getClass().getName());
        Host.screenshot(front, new File("target/screenshot.png"));
        System.out.println("Screenshot: target/screenshot.png");
    }
}
