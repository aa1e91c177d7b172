/*
 * Tests the push path around BootService. One poll step asks the server for messages newer than
 * the stored issue time, shows one notification per message and stores the newest issue time. Each
 * notification opens the splash screen, or the browser screen with its game id by way of
 * MainActivity. A second step finds nothing new, and a reply without a list shows nothing and does
 * not crash. The second test checks that the More page's push row flips mShouldPollMsg and stops
 * or starts BootService, and that a boot broadcast starts the service only while polling is on.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.ui.CallBrowserActivity;
import com.garbelix.flash.ui.MainActivity;
import com.garbelix.flash.ui.SplashActivity;
import com.garbelix.flash.ui.gamezone.MorePage;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pollShowsANotificationPerNewMessageThatOpensItsScreen() throws Exception {
        Host.server();
        Application app = RuntimeEnvironment.getApplication();
        // An issue time of 0 makes every message the server holds count as new.
        ConfigStore.putLong("mLastIssueTime", 0L);
        // Set to a value the server's config replaces, so the wait below can tell when the service
        // has applied it.
        BootService.loopInterval = 600000L;
        BootService service = Robolectric.buildService(BootService.class).create().get();
        Host.waitFor(() -> BootService.loopInterval == 1800 * 1000L); // E14 interval, in seconds

        // one step of NotificationThread's loop
        NotificationThread thread = new NotificationThread(service);
        // Reloads the issue time from ConfigStore into BootService before each request, as the
        // loop does.
        BootService.loadLastIssueTime();
        service.requestNotificationInfo(new NotificationForwarder(thread));
        NotificationManager nm = (NotificationManager) app.getSystemService("notification");
        // Three messages give three notifications, each posted under its msgId, which tap() relies
        // on below.
        Host.waitFor(() -> shadowOf(nm).size() == 3);
        assertEquals(1700007200L, ConfigStore.getLong("mLastIssueTime"));

        // Reads the intent saved inside each notification's PendingIntent, found by the message id
        // it was posted under.
        IntFunction<Intent> tap = msgId -> shadowOf(shadowOf(nm).getNotification(msgId).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.apply(1).getComponent().getClassName());
        Intent flash = tap.apply(2);
        assertEquals("com.garbelix.flash.action.NOTIFICATION_FLASHGAME", flash.getAction());
        Intent h5 = tap.apply(3);
        assertEquals("com.garbelix.flash.action.NOTIFICATION_H5GAME", h5.getAction());
        for (Intent game : new Intent[] {flash, h5}) { // MainActivity hands both to the browser screen
            assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
            Host.start(game);
            Intent next = Host.nextStarted();
            assertEquals(CallBrowserActivity.class.getName(), next.getComponent().getClassName());
            // Message 2 carries game 1001 and message 3 carries game 1005.
            assertEquals(game == flash ? 1001 : 1005, next.getIntExtra("gameId", 0));
        }

        // the next step asks only for messages after the stored issue time: nothing new
        nm.cancelAll();
        BootService.loadLastIssueTime();
        service.requestNotificationInfo(new NotificationForwarder(thread));
        // An empty reply gives no event to wait for, so the test waits 1.5 s of real time for any
        // late notification.
        long end = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(0, shadowOf(nm).size());

        // a reply that holds no list (an error object) shows nothing, and the app keeps running
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e)); // the system ends the app on one
        AtomicInteger answered = new AtomicInteger();
        // The reply has ret 1 and no list; the counter shows when the request has arrived.
        HttpServer plain = Host.replying("{\"ret\":1}".getBytes(), answered);
        try {
            service.requestNotificationInfo(new NotificationForwarder(thread));
            Host.waitFor(() -> answered.get() == 1);
            long later = System.currentTimeMillis() + 1000;
            // One more second after the answer gives a crash on the worker thread time to reach
            // the handler.
            Host.waitFor(() -> System.currentTimeMillis() > later);
        } finally {
            plain.stop(0);
            // Points the proxy back at the game server for later tests.
            Host.server();
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertNull(crash.get());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void pushRowSwitchesTheServiceAndBootStartsItOnlyWhileOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigStore.putBoolean("mShouldPollMsg", true);
        MorePage more = Host.more();
        // Forgets services started while the page opened, so the next started service seen is the
        // one the row starts.
        shadowOf(app).clearStartedServices();

        more.findViewById(R.id.more_push_setting).performClick();
        assertFalse(ConfigStore.getBoolean("mShouldPollMsg"));
        // Turning push off also stops BootService.
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a condition that is already true, waitFor just idles the main looper once, which
        // lets the boot receiver run.
        Host.waitFor(() -> true);
        // While polling is off, the boot receiver starts nothing.
        assertNull(shadowOf(app).getNextStartedService());

        more.findViewById(R.id.more_push_setting).performClick();
        assertTrue(ConfigStore.getBoolean("mShouldPollMsg"));
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.waitFor(() -> true);
        // Now that polling is on, the same broadcast starts BootService.
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
