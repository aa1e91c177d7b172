/*
 * Drives a Robolectric device the way a launcher, the system and a finger would: it resolves and
 * starts activities, pumps the main looper, and delivers touches and draws windows. Network
 * traffic is steered through the JVM-wide http.proxyHost and http.proxyPort properties, so
 * whichever of server() and replying() ran last decides where every later request goes. The shared
 * GameServer lives in a static field for the whole JVM, so all test classes reuse one instance.
 * launch() and more() build on follow(), start() and nextStarted(), which turn the intents the app
 * records into running activities.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbelix.flash.device.PhoneInfo;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

/** Does the host's part of a device: starts the activities the app asks for, as a launcher and the system would. */
final class Host {

    /**
     * Created on first use and never stopped here, so it outlives each test; only server(), which
     * is synchronized, writes it.
     */
    private static GameServer server;

    private Host() {
    }

    /** Starts the stand-in game server once and points the device's proxy at it, as a device's settings would. */
    static synchronized GameServer server() throws Exception {
        // The server is started once, but the proxy is set on every call, so a test that called
        // replying() earlier gets its requests routed back here.
        if (server == null) {
            server = GameServer.start(new File("stubs/server/data"));
        }
        proxy(server.port());
        return server;
    }

    /** Points the device's proxy at a port of this machine. */
    static void proxy(int port) {
        // System properties are process-wide: every HttpURLConnection opened afterwards in this
        // JVM, on any thread, goes through this port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A server that answers every request with the body; the proxy points at it. */
    static HttpServer replying(byte[] body, AtomicInteger answered) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy; a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked
            // body of unknown length, so an empty body must take -1.
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
            // Counted only after the exchange is closed, so a test waiting on the counter knows
            // the reply has already been sent.
            answered.incrementAndGet();
        });
        server.start();
        proxy(server.getAddress().getPort());
        return server;
    }

    /** Runs the main looper while the app's worker threads answer, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms for at most 20 s of real time, idling the looper before each check so
        // that callbacks worker threads posted to the main thread have run. For example, a
        // condition that turns true after 120 ms of worker time passes on about the third pass.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("condition not met in time");
    }

    /** Starts the manifest's MAIN/LAUNCHER activity and every activity it hands over to; returns the one in front. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /**
     * Starts the activity the intent resolves to, then follows the activities the app starts in turn; intents
     * for other apps (the package installer, a browser) are theirs to handle, not this host's.
     */
    static Activity follow(Intent intent) throws Exception {
        Activity front = start(intent);
        // Drains the application's queue of started activities; each intent is consumed as it is
        // read, so one that resolves to nothing in this app is dropped, and front stays the last
        // activity that did start.
        for (Intent next; (next = nextStarted()) != null; ) {
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) != null) {
                front = start(next);
            }
        }
        return front;
    }

    /** Lets the main looper run its due and delayed messages; returns the next activity the app asked for, if any. */
    static Intent nextStarted() {
        // Runs messages posted with delays of up to 5 s, not only those already due; the looper's
        // clock advances without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Null once the queue is empty, which is what ends follow()'s loop.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The intent must resolve to an activity of this app; follow() checks that before calling. The
     * activity class is loaded by its manifest name and taken through create, start, resume and
     * visible by setup(), so it can be used straight away.
     */
    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finger's tap on the view where it shows, at its centre; the main looper then runs while the tap takes effect. */
    static void tap(View view) {
        // Fails the test when the view or any ancestor is hidden, since a finger could not reach
        // it.
        assertTrue(view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is found in window coordinates and dispatched from the root view; for
        // example, a 100 by 40 view at (20, 300) is tapped at (70, 320).
        touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // a list clicks once the press has shown
    }

    /**
     * A finger's touch, down and up, at a point of the window whose root view is given. The events' raw position is
     * on the screen, below the status bar, as a device reports it.
     */
    static void touch(View root, float x, float y) {
        // Each event is built at the raw screen position, y plus the status bar height, and then
        // offset back by the same amount, so getRawY() gives the screen position while getY()
        // gives the window position the root expects. With a 50 px bar, a tap at y 320 has a raw y
        // of 370.
        int bar = PhoneInfo.getStatusBarHeight();
        // Down and up share one timestamp, so the touch lasts no time at all and reads as a tap,
        // not a long press.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y + bar, 0);
            event.offsetLocation(0, -bar);
            root.dispatchTouchEvent(event);
        }
    }

    /** Draws the activity's window once, as the display does, and returns the picture. */
    static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because its current size sets the bitmap's
        // size; a window with zero width or height is rejected by createBitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a PNG file. */
    static void screenshot(Activity activity, File file) throws Exception {
        Bitmap bitmap = draw(activity);
        // Missing parent folders are created before the stream opens the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** With the stand-in server, opens the home screen from the launcher and taps its More tab; returns the page shown. */
    static com.garbelix.flash.ui.gamezone.MorePage more() throws Exception {
        // The proxy points at the game server before any activity starts, so the home screen's
        // first requests reach it.
        server();
        Activity front = launch();
        // performClick runs the tab's listener directly, without any touch, so the More page is
        // already in gz_main afterwards; the cast relies on it being the first child.
        front.findViewById(R.id.gamezone_menu_more_layout).performClick();
        return (com.garbelix.flash.ui.gamezone.MorePage) ((android.view.ViewGroup) front.findViewById(R.id.gz_main)).getChildAt(0);
    }

    /** The More page's list, scrolled as a user would until the entry at the position shows; returns the entry's row. */
    static View moreEntry(View more, int position) {
        android.widget.ListView list = more.findViewById(R.id.gz_more_list);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection scrolls the list, and the idle lays it out. The row is then the child at
        // position minus the first visible position: position 2 with rows 1 to 6 on screen is
        // child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
