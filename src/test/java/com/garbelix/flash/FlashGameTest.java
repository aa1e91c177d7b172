/*
 * Runs flash games from hand-off to exit. A browser-style intent, the loading screen or the
 * floating window leads to the download screen, which fetches the .swf from the test server. The
 * player then draws it on a surface the test starts by hand. The waiting helpers idle the main
 * looper while moving its clock on, so posted messages and the app's own threads both make
 * progress. Activities opened here are destroyed after each test. The server can hold .swf
 * downloads so that a download stays in progress while its screen is checked.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garbelix.flash.cache.UrlUtils;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.flash.FlashTrack;
import com.garbelix.flash.engine.flash.FlashView;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.ui.DownloadActivity;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.PlayerActivity;
import com.garbelix.flash.ui.account.LoginActivity;
import com.garbelix.flash.ui.base.CustomAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

/** Flash games: fetched through the game server's packet and played in the stand-in engine. */
@RunWith(RobolectricTestRunner.class)
public class FlashGameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Activities to destroy in tearDown, so each one's onDestroy runs before the next test starts.
     */
    private final List<Activity> opened = new ArrayList<>();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.server();
        // Storage is reported as mounted and its StatFs gives 100000 blocks in each count, so the
        // app's storage checks pass.
        ShadowEnvironment.setExternalStorageState("mounted");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        // Releases any hold the test left on, including after a failed assert, so later downloads
        // are not kept waiting.
        server.holdSwfDownloads(false);
        for (Activity activity : opened) {
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
        }
    }

    @Test
    public void browserHandOffDownloadsTheSwfThenPlaysItAndASecondLaunchPlaysFromTheCache() throws Exception {
        File swf = uncached(1001, "jump.swf");
        byte[] served;
        // The expected bytes come straight from the server, so the cached file can be compared
        // with them byte for byte.
        try (InputStream in = new URL(server.base() + "/swf/1001/jump.swf").openStream()) {
            served = in.readAllBytes();
        }
        // A partial download sits beside the cache file, with ".tmp" appended to the name.
        File tmp = new File(swf.getPath() + ".tmp");
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), Arrays.copyOf(served, 1000)); // an earlier, broken-off download

        // With nothing cached, the hand-off leads to the download screen, which open returns.
        assertTrue(open(browser(1001, "jump.swf")) instanceof DownloadActivity);
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertArrayEquals(served, Files.readAllBytes(swf.toPath())); // resumed with Range, MD5 checked
        assertFalse(tmp.exists());
        FlashView view = play(play);
        // Cloned because the engine may redraw into the same array. Comparing against the live
        // array would always find it equal.
        int[] first = view.getiPixels().clone();
        until(() -> !Arrays.equals(first, view.getiPixels())); // the engine keeps drawing
        int width = view.getMaxWidth();
        int height = view.getMaxHeight();
        // Setting 0 and then 1 must leave the stage at the size it had before the turn.
        PlayerActivity.player.setLandscape(0); // the game turns its stage upright and back
        PlayerActivity.player.setLandscape(1);
        assertEquals(width, view.getMaxWidth());
        assertEquals(height, view.getMaxHeight());

        // The cache file now exists, so the same hand-off goes straight to the player.
        Host.start(browser(1001, "jump.swf"));
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void loadingFetchesThePlayParametersThenDownloadsTheGame() throws Exception {
        File swf = uncached(1002, "bubble.swf");
        Host.start(new Intent(app, LoadingActivity.class).setAction(Intent.ACTION_MAIN).putExtra("gameId", 1002));

        Intent download = started();
        // The download screen receives the play parameters as a FlashInfo in the "key_flashInfo"
        // extra. Its flashUrl is the imtt address of game 1002.
        assertEquals("imtt://1002/bubble.swf", ((FlashInfo) download.getSerializableExtra("key_flashInfo")).flashUrl);
        assertEquals(DownloadActivity.class.getName(), download.getComponent().getClassName());
        // Added to opened so tearDown destroys it, even if the player has already been started.
        opened.add(Host.start(download)); // a quick download may open the player while the screen starts
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(swf.exists());
    }

    @Test
    public void loadingSendsAnExpiredLoginToLogin() throws Exception {
        Host.start(new Intent(app, LoadingActivity.class).putExtra("gameId", 1003).putExtra("sid", "expired"));
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The game id is passed on to the login screen with the intent.
        assertEquals(1003, login.getIntExtra("gameId", 0));
    }

    @Test
    public void playerPassesTouchesAndKeysPausesResumesAndExitsThroughTheDialog() throws Exception {
        File swf = uncached(1003, "link.swf");
        // A file holding only the uncompressed SWF signature is enough to be cached, so no
        // download runs and the player opens it at once.
        Files.write(swf.toPath(), new byte[] {'F', 'W', 'S'});
        Host.start(browser(1003, "link.swf"));
        FlashView view = play(started());
        PlayerActivity player = (PlayerActivity) opened.get(opened.size() - 1);
        FlashTrack track = PlayerActivity.player;
        // The frame buffer is row-major, so this width is the row stride for the pixel indices
        // below.
        int width = view.getMaxWidth();

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 60, 0));
        // The pixel at x = 100, y = 60 is at index 60 * width + 100. For example, a width of 320
        // gives 19300.
        until(() -> view.getiPixels()[60 * width + 100] == 0xFFFF0000); // the engine marks the touch
        // The pointer index 1 is shifted into the action's index bits, so the second finger goes
        // down at 200,100.
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP)); // the first finger lifts, the second stays
        until(() -> view.getiPixels()[60 * width + 100] == 0xFF000000); // only the lifted one is let go
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        until(() -> view.getiPixels()[0] == 0xFFFFFF00); // and shows the key held down

        // Two snapshots taken 300 ms apart while paused must match, showing that the engine draws
        // nothing while paused.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(player);
        Thread.sleep(300);
        int[] paused = view.getiPixels().clone();
        Thread.sleep(300);
        assertArrayEquals(paused, view.getiPixels());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(player);
        // After the resume, frames change again.
        until(() -> !Arrays.equals(paused, view.getiPixels()));

        // Back does not close the player directly; it opens an exit dialog.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        CustomAlertDialog exit = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        ArrayList<View> ask = new ArrayList<>();
        exit.getWindow().getDecorView().findViewsWithText(ask, "确定要退出游戏吗?", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, ask.size()); // it asks about leaving the game, not the app
        // The left button is the one that ends the game: the engine reports completed and the
        // activity finishes.
        exit.getLeftButton().performClick();
        assertTrue(track.getStatus(FlashTrack.PLAYER_COMPLETED)); // the engine has stopped
        assertTrue(player.isFinishing());

        // the system takes the finished player's window away, and with it the view's surface
        player.getWindowManager().removeViewImmediate(player.getWindow().getDecorView());
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(view).getFakeSurfaceHolder();
        // Every registered holder callback is told the surface is gone, as the system does once
        // the window is removed.
        surface.getCallbacks().forEach(callback -> callback.surfaceDestroyed(surface));
        assertNull(view.getiPixels()); // the frame buffer is let go
    }

    @Test
    public void downloadScreenPausesAndReloadsAfterAContinueThatFailed() throws Exception {
        File swf = uncached(1004, "racer.swf");
        // Held, so the download is still running while the screen's texts are read.
        server.holdSwfDownloads(true);
        Activity download = open(browser(1004, "racer.swf"));
        until(() -> text(download, R.id.textProgress).startsWith("加载中"));
        // The name shown comes from the gamename value in the flashvars extra, which is the game
        // id here.
        assertEquals("1004 加载中...", text(download, R.id.textTips)); // the game's name from its flashvars
        // The cancel control pauses the download and changes the tips text.
        click(download, R.id.textcancel);
        assertEquals("暂停加载", text(download, R.id.textTips));

        // The port is bound and then closed when the try block ends. Nothing listens there
        // afterwards, so every request through the proxy fails to connect.
        try (ServerSocket gone = new ServerSocket(0)) {
            Host.proxy(gone.getLocalPort()); // the server goes away
        }
        click(download, R.id.textcontinue_load);
        until(() -> text(download, R.id.textTips).equals("网络连接失败，请重试!"));

        Host.server(); // and comes back
        server.holdSwfDownloads(false);
        // With the server back and the hold released, reload starts the download again and hands
        // over to the player.
        click(download, R.id.textreload);
        assertEquals(PlayerActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(swf.exists());
    }

    @Test
    public void continueInTheBackgroundHandsTheDownloadToTheFloatingWindowWhichOpensTheGame() throws Exception {
        uncached(1006, "tank.swf");
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, DownloadActivity.class);
        // The activity manager reports the download screen as the top activity of the only running
        // task.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        server.holdSwfDownloads(true);
        Activity download = open(browser(1006, "tank.swf"));
        until(() -> text(download, R.id.textProgress).startsWith("加载中"));

        // The background button finishes the download screen and hands the running download to the
        // floating window.
        click(download, R.id.backstageImage);
        assertTrue(download.isFinishing());
        View window = floatingWindow();
        // "[1-9][0-9]" matches 10 to 99, so the window shows a partial two-digit percentage while
        // the server still holds the rest.
        until(() -> text(window, R.id.floatwin_text_progress).matches("下载进度:[1-9][0-9]%"));

        server.holdSwfDownloads(false);
        until(() -> window.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        assertEquals("下载进度:100%", text(window, R.id.floatwin_text_progress));
        // The guide is closed only when it is visible, so the test passes on a first or a later
        // run.
        if (window.findViewById(R.id.newGuidelines_layout).getVisibility() == View.VISIBLE) {
            window.findViewById(R.id.newGuidelines_close).performClick(); // first use shows a guide
        }
        window.findViewById(R.id.play).performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("imtt://1006/tank.swf", ((FlashInfo) play.getSerializableExtra("key_flashInfo")).flashUrl);
    }

    @Test
    public void upgradeFromVersion14GivesEachDownloadOnlyItsOwnManifest() {
        // An in-memory database (create with a null factory) built with the version-14 tables and
        // index.
        SQLiteDatabase db = SQLiteDatabase.create(null); // a version-14 database, as the open helper upgrades it
        db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, url TEXT, filename TEXT, totalsize LONG)");
        db.execSQL("CREATE INDEX url_fileName_index on download (url, filename)");
        db.execSQL("CREATE TABLE flash_manifest (gameId TEXT, imtt TEXT, imtts TEXT, newlist TEXT, mainver TEXT, "
                + "cookie TEXT, flashvars TEXT, playURL TEXT)");
        db.execSQL("INSERT INTO flash_manifest VALUES ('1001', 'imtt://1001/jump.swf', NULL, '', '', '', '', '')");
        // The two download rows are named after their cache files; only game 1001 has a manifest
        // row.
        db.execSQL("INSERT INTO download (filename) VALUES ('imtt___1001_jump.swf'), ('imtt___1002_bubble.swf')");
        ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4)).getTableManager("download").upgradeTable(db, 14, 22);

        Cursor rows = db.rawQuery("SELECT gameId, imtt, imtts FROM download ORDER BY id", null);
        rows.moveToNext();
        // Row one takes game 1001's imtt from the manifest and keeps its imtts as null.
        assertEquals("imtt://1001/jump.swf", rows.getString(1));
        assertNull(rows.getString(2));
        rows.moveToNext();
        // No manifest row has game 1002, so its id can only come from the file name.
        assertEquals("1002", rows.getString(0));
        assertEquals("", rows.getString(1)); // game 1002 has no manifest entry
        rows.close();
    }

    /** The browser's hand-off of a flash game, with the parameters of its play page. */
    private Intent browser(int gameId, String file) {
        // The action plus this app's package resolve to the app's own handler. The extras carry
        // the play page, the game's imtt address, its flashvars and the server's imtt endpoint.
        return new Intent("com.garbelix.flash.action.MAIN").setPackage(app.getPackageName())
                .putExtra("playURL", server.base() + "/play?iGameID=" + gameId)
                .putExtra("data", "imtt://" + gameId + "/" + file)
                .putExtra("flashvars", "qqb=0&gamename=" + gameId + "&desktopicon=1")
                .putExtra("mainver", "1")
                .putExtra("imtt", server.base() + "/imtt");
    }

    /** The game's cache file (literal /sdcard paths land on this machine), removed with any partial download. */
    private static File uncached(int gameId, String file) {
        // The cache path is derived from the game's imtt address.
        File swf = new File(UrlUtils.getPrivateCachePath("imtt://" + gameId + "/" + file));
        swf.delete();
        new File(swf.getPath() + ".tmp").delete();
        return swf;
    }

    /** Starts the activity the intent leads to, or for the browser's hand-off the screen it hands over to. */
    private Activity open(Intent intent) throws Exception {
        Activity front = Host.start(intent);
        // A screen that finishes at once has only handed off, so the activity it started is opened
        // in its place.
        if (front.isFinishing()) {
            front = Host.start(started());
        }
        opened.add(front);
        return front;
    }

    /** Waits for the app to start its next activity. */
    private static Intent started() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the application's started-activity queue, so no started
        // intent is read twice.
        until(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the condition while the main looper runs, its clock moving on as a device's does. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        Host.waitFor(() -> {
            // Every check first idles the main looper for 100 ms of its clock. Delayed messages
            // then fire while the app's threads run in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** Opens the player, starts its surface (Robolectric's SurfaceView does not) and waits for the first frame. */
    private FlashView play(Intent intent) throws Exception {
        opened.add(Host.start(intent));
        FlashView view = PlayerActivity.player.getView();
        // Reports the surface as changed to RGB_565 at the view's current size. This is what lets
        // the player start drawing.
        shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        // A nonzero first pixel marks the first frame drawn.
        until(() -> view.getiPixels()[0] != 0);
        return view;
    }

    /** Two fingers on the view, at 100,60 and 200,100. */
    private static MotionEvent twoFingers(int action) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 100 + 100 * i;
            at[i].y = 60 + 40 * i;
        }
        // Both pointers, with no meta or button state, precision 1 on each axis, and zero device,
        // edge flags, source and flags.
        return MotionEvent.obtain(0, 0, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static View floatingWindow() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Walks every view added to the window manager. The floating window is the first one that
        // contains the progress text.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (view.findViewById(R.id.floatwin_text_progress) != null) {
                return view;
            }
        }
        throw new AssertionError("no floating window");
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        // String.valueOf gives "null" for a null text instead of throwing.
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /** Taps a control, which must be on screen. */
    private static void click(Activity activity, int id) {
        View control = activity.findViewById(id);
        // isShown is true only when the control and all its ancestors are visible, so a hidden
        // control fails the test instead of being clicked.
        assertTrue(control.isShown());
        control.performClick();
    }
}
