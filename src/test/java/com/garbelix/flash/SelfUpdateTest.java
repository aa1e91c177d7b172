/*
 * Drives the app's self-update paths under Robolectric against local game servers whose
 * update.properties a test can extend, with the app's proxy pointed at whichever server the test
 * started last. The foreground path starts from Host.launch or the more page's update button,
 * waits for the offer dialog and checks the download, the install intent and the toasts. The
 * background path runs UpdateService from an H5 shortcut and reads back what it stored in
 * ConfigStore. freshDevice runs before and after each test, so the APK, its .tmp part, the
 * checking flag and the stored version never carry over; stop also shuts every server and the
 * portal.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelix.flash.cache.CodecUtils;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.FileMd5;
import com.garbelix.flash.engine.update.GameZoneUpdate;
import com.garbelix.flash.ui.AppUpdateActivity;
import com.garbelix.flash.ui.CallBrowserActivity;
import com.garbelix.flash.ui.base.CustomAlertDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import stubs.server.GameServer;

/** Self-update: the foreground check, the background check with its version gate, and the update screen. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /**
     * Where the finished update must land: CodecUtils.buildHashedFileName turns the plugins folder
     * and the APK name into one path, and the install intent's data must equal its file URI.
     */
    private static final File APK = new File(CodecUtils.buildHashedFileName("/sdcard/GameZone/plugins/", "GameZone.apk"));
    /**
     * The part of a download in progress sits next to the APK with a .tmp suffix; tests seed it to
     * act as an earlier interrupted or damaged download, and updateScreenConfirmDownloadsTheApk
     * polls its MD5.
     */
    private static final File TMP = new File(APK + ".tmp");
    /**
     * The exact text the offer must show for the version and notes in the default update data;
     * both the launch offer and the update screen compare against it.
     */
    private static final String OFFER = "有新版本1.10,是否更新?\n修复了一些问题提升了游戏加载速度";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every server started by server() is kept so stop() can shut them all when a test starts
     * several.
     */
    private final List<GameServer> servers = new ArrayList<>();
    /**
     * Set only by portal(); it stays null in tests that never start one, which stop() checks for.
     */
    private HttpServer portal;

    @Before
    public void freshDevice() {
        // The folder must exist before a test writes TMP, and
        // updateIsDownloadedAfterTheUserClearedTheAppsFolder deletes it, so it is recreated both
        // before and after every test.
        new File("/sdcard/GameZone/plugins").mkdirs(); // the device's storage, with the app's folder from an earlier run
        APK.delete();
        TMP.delete();
        // The flag is static, so it would otherwise carry over from one test to the next in the
        // same JVM.
        GameZoneUpdate.checking = false; // a fresh process
        ConfigStore.putString("mAppUpdateVersion", "v0.000"); // nothing stored by an earlier check
    }

    @After
    public void stop() throws Exception {
        // Running freshDevice again removes any APK or .tmp a test wrote, since /sdcard is shared
        // by all tests in the run.
        freshDevice();
        servers.forEach(GameServer::stop);
        if (portal != null) {
            portal.stop(0);
        }
        Host.server(); // the proxy back at the shared stand-in
    }

    @Test
    public void firstStartOffersNewerVersionAndInstallsDownloadedApk() throws Exception {
        byte[] head = new byte[4096]; // left by an earlier, broken off download
        // The first 4096 bytes of the real update APK make a valid start of the file; unlike the
        // zeroed part in badDownloadShowsApkErrorAndFailedDownloadItsFailure, it is expected to
        // end in an install.
        try (InputStream in = new URL(Host.server().base() + "/apk/update.apk").openStream()) {
            // readNBytes can return fewer bytes on a short stream; the assertion makes sure the
            // whole prefix was read.
            assertEquals(head.length, in.readNBytes(head, 0, head.length));
        }
        Files.write(TMP.toPath(), head);

        // The launch starts the check by itself; dialog() polls because the offer arrives
        // asynchronously.
        Activity home = Host.launch();
        CustomAlertDialog offer = dialog();
        assertEquals(OFFER, text(offer));
        // The home menu's new-version marker must be visible as soon as an update is offered.
        assertEquals(View.VISIBLE, home.findViewById(R.id.gamezone_menu_new).getVisibility());

        // The left button confirms and the right one cancels, as the update-screen test shows.
        offer.getLeftButton().performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // started() waits until the install activity is started, which only happens after the
        // download; the progress checks below rely on that order.
        Intent install = started();

        // By the time the install intent exists, the bar must read 100 and its dialog must be
        // dismissed.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.extra_progress_bar)).getProgress());
        assertFalse(progress.isShowing());
        // The install is the platform's package-install request: ACTION_VIEW on the file URI of
        // APK with the APK MIME type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(APK), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateIsDownloadedAfterTheUserClearedTheAppsFolder() throws Exception {
        Host.launch();
        CustomAlertDialog offer = dialog();
        try (Stream<Path> files = Files.walk(Paths.get("/sdcard/GameZone"))) { // the user clears the app's folder
            // Reverse order lists every child before its folder, since File.delete fails on a
            // folder that is not empty; afterwards even the plugins folder is gone.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        offer.getLeftButton().performClick();
        // The download must recreate the deleted folder, as the install still points at APK.
        assertEquals(Uri.fromFile(APK), started().getData());
    }

    @Test
    public void morePageCheckEndsWithItsToastWhenThereIsNothingToOffer() throws Exception {
        // v1.05 is expected to count as no newer than the installed app, so the more-page check
        // ends with dialog_recent_version.
        server("Version=v1.05");
        Activity home = Host.launch();
        // The launch's own check must end first, so that each click below starts a check of its
        // own.
        Host.waitFor(() -> !GameZoneUpdate.checking);
        home.findViewById(R.id.gamezone_menu_more_layout).performClick();

        checkFromMorePage(home, R.string.dialog_recent_version);
        // From here the proxy reaches the sign-in portal: an empty 200 reply and then an HTML page
        // in place of update data must both end in update_timeout.
        AtomicReference<String> reply = portal();
        checkFromMorePage(home, R.string.update_timeout);
        reply.set("<html><body>Sign in to this Wi-Fi</body></html>");
        checkFromMorePage(home, R.string.update_timeout);
    }

    @Test
    public void badDownloadShowsApkErrorAndFailedDownloadItsFailure() throws Exception {
        Files.write(TMP.toPath(), new byte[4096]); // a damaged part of an earlier download
        Activity home = Host.launch();
        // The zeroed part makes the downloaded file unusable; the test expects apk_package_error
        // and the .tmp removed, so the next attempt starts clean.
        dialog().getLeftButton().performClick();
        Host.waitFor(() -> app.getString(R.string.apk_package_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TMP.exists());

        home.findViewById(R.id.gamezone_menu_more_layout).performClick();
        server("Package=com.other.app", "PluginName=Other.apk"); // another name: the host caches an APK's parse by path
        // Without the reset, the first attempt's identical toast would satisfy the next waitFor at
        // once.
        ShadowToast.reset();
        home.findViewById(R.id.more_update).performClick();
        // This update names another package, so the download fails the package check even though
        // the file is not damaged.
        dialog().getLeftButton().performClick();
        Host.waitFor(() -> app.getString(R.string.apk_package_error).equals(ShadowToast.getTextOfLatestToast()));

        // Back to the default data, so the next offer is for the app's own package.
        Host.server();
        home.findViewById(R.id.more_update).performClick();
        CustomAlertDialog offer = dialog();
        // Port 0 gets a free port, which closes again when the block ends, so the proxy points at
        // a port where nothing listens and the download cannot connect.
        try (ServerSocket gone = new ServerSocket(0)) {
            Host.proxy(gone.getLocalPort()); // the network drops before the download
        }
        offer.getLeftButton().performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A failed download must show update_download_failed, dismiss the progress and start no
        // install.
        Host.waitFor(() -> app.getString(R.string.update_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backgroundCheckStoresUpdateAndGateOpensUpdateScreen() throws Exception {
        storeUpdate(Host.server());

        assertEquals("GameZone.apk", ConfigStore.getString("mAppUpdateName", ""));
        // An MD5 in hex is 32 characters; the value itself comes from the server's data.
        assertEquals(32, ConfigStore.getString("mAppUpdateMD5", "").length());
        assertTrue(ConfigStore.getString("mAppUpdateDlUrl", "").endsWith("/apk/update.apk"));
        assertTrue(ConfigStore.getLong("mAppUpdateFileSize") > 0);
        // 0 for the default data, which has no ForceUpdate line.
        assertEquals(0, ConfigStore.getInt("mAppUpdateForced"));
        // With an update stored, the same shortcut now opens AppUpdateActivity instead of the
        // game, and the shortcut's gameId survives in its openUrl extra.
        Activity front = Host.follow(shortcut());
        assertTrue(front instanceof AppUpdateActivity);
        assertTrue(front.getIntent().getStringExtra("openUrl").contains("gameId=3"));
    }

    @Test
    public void updateScreenOffersStoredUpdateForcedOneOnlyConfirm() throws Exception {
        storeUpdate(server("ForceUpdate=1"));
        Host.follow(shortcut());
        CustomAlertDialog forced = dialog();
        assertEquals(OFFER, text(forced));
        // A forced update hides the cancel button, leaving only confirm.
        assertEquals(View.GONE, forced.getRightButton().getVisibility());

        storeUpdate(Host.server());
        Activity screen = Host.follow(shortcut());
        CustomAlertDialog offer = dialog();
        assertEquals(View.VISIBLE, offer.getRightButton().getVisibility());
        // Cancel goes on to CallBrowserActivity with fromCancelUpdate set and the same openUrl, so
        // the game the shortcut asked for still opens, and the update screen finishes.
        offer.getRightButton().performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(CallBrowserActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("fromCancelUpdate", false));
        assertEquals(screen.getIntent().getStringExtra("openUrl"), back.getStringExtra("openUrl"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void updateScreenConfirmDownloadsTheApk() throws Exception {
        storeUpdate(Host.server());
        Host.follow(shortcut());
        dialog().getLeftButton().performClick();
        Dialog progress = ShadowDialog.getLatestDialog(); // the main looper is not run from here on
        assertTrue(progress.isShowing());
        // Read before any progress message can be handled, the text is still 0%.
        assertEquals("0%", ((TextView) progress.findViewById(R.id.extra_progress_text)).getText().toString());

        // The finish message installs and then exits the app (System.exit): it is left unhandled.
        String md5 = ConfigStore.getString("mAppUpdateMD5", "");
        // Polls every 50 ms for up to 20 s until the .tmp file's MD5 equals the one the background
        // check stored, which shows the whole APK arrived.
        for (long end = System.currentTimeMillis() + 20000; !md5.equals(FileMd5.md5(TMP)); Thread.sleep(50)) {
            assertTrue("download not done in time", System.currentTimeMillis() < end);
        }
    }

    /** Opens an H5 game's shortcut, runs the update service it starts and waits until it stored the reply. */
    private void storeUpdate(GameServer server) throws Exception {
        Host.proxy(server.port());
        // Cleared before each call so that a second call in one test stores its server's reply
        // again.
        ConfigStore.putString("mAppUpdateVersion", "v0.000");
        Host.follow(shortcut());
        // Robolectric only records started services, so the test builds UpdateService from the
        // recorded intent and runs onStartCommand itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
        // The service stops itself once it has stored the reply, so a stopped service shows that
        // ConfigStore is filled.
        Host.waitFor(() -> shadowOf(app).getNextStoppedService() != null);
    }

    private static Intent shortcut() {
        return new Intent("com.garbelix.flash.action.SHORTCUT_H5").putExtra("gameId", 3);
    }

    /**
     * Clicks the more page's update button and expects a checking dialog that is dismissed once
     * the given toast appears, with GameZoneUpdate.checking cleared so that the next click can
     * check again; toasts are reset first so an identical earlier toast cannot match.
     */
    private void checkFromMorePage(Activity home, int toast) throws Exception {
        ShadowToast.reset();
        home.findViewById(R.id.more_update).performClick();
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        Host.waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(checking.isShowing());
        assertFalse(GameZoneUpdate.checking);
    }

    /** A stand-in data set whose update.properties is changed by the given lines; the proxy points at its server. */
    private GameServer server(String... lines) throws Exception {
        // Each call copies the whole data folder into a new temp directory, so the changes never
        // touch the shared copy.
        File data = Files.createTempDirectory("update-data").toFile();
        for (File f : new File("stubs/server/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        // Appending keeps every default line and adds the given ones; the leading newline keeps
        // the first added line from joining the file's last line.
        Files.write(new File(data, "update.properties").toPath(), ("\n" + String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        // The server is recorded before the proxy moves to it, so stop() shuts each one.
        GameServer server = GameServer.start(data);
        servers.add(server);
        Host.proxy(server.port());
        return server;
    }

    /** A hotspot's sign-in page that answers every request with 200 and its body (at first empty); the proxy points at it. */
    private AtomicReference<String> portal() throws Exception {
        // The handler reads this reference on every request, so set() on the returned value
        // changes what later requests get.
        AtomicReference<String> body = new AtomicReference<>("");
        portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", ex -> {
            byte[] b = body.get().getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, so an empty body gives a bare
            // 200; any other length is sent as a fixed-length body.
            ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        portal.start();
        Host.proxy(portal.getAddress().getPort());
        return body;
    }

    private static CustomAlertDialog dialog() throws Exception {
        // The latest dialog can be a progress or checking dialog, or an offer already dismissed,
        // so the wait needs both the type and the showing state.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent started() throws Exception {
        // Peeking waits without taking the intent, so the intent returned is the first one started
        // and is not used up by the polling.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.extra_text)).getText().toString();
    }
}
