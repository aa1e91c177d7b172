/*
 * Robolectric tests of handing games to the browser app. They cover the game-row tap, the update
 * check it starts, the browser download with resume, installing a local browser APK, H5 games by
 * browser version, and the launcher shortcuts. Each test starts from an empty browser folder, no
 * install receiver and a baseline app version. Host supplies the game server, activity starts and
 * polling.
 */
package com.garbelix.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.browser.BrowserDownloader;
import com.garbelix.flash.engine.browser.DownloadBrowserManager;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.ui.AppUpdateActivity;
import com.garbelix.flash.ui.CallBrowserActivity;
import com.garbelix.flash.ui.LoadingActivity;
import com.garbelix.flash.ui.MainActivity;
import com.garbelix.flash.ui.base.CustomAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import stubs.server.GameServer;

/** Hand-off of games to the browser app, its download, H5 games and the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class BrowserHandOffTest {

    /**
     * Folder the app searches for browser APKs and downloads them into.
     */
    static final File BROWSERS = new File("/sdcard/GameZone/Browsers");
    /**
     * MIME type the install intent must carry for the package installer to handle an APK.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Application app = RuntimeEnvironment.getApplication();
    private GameServer server;

    @Before
    public void freshDevice() throws Exception {
        server = Host.server();
        File[] old = BROWSERS.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // A new process: no install receiver waiting yet, no app update known yet.
        Field receiver = CallBrowserActivity.class.getDeclaredField("browserInstallReceiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
        // Baseline version; the update test waits for the server's answer to replace it.
        ConfigStore.putString("mAppUpdateVersion", "v0.000");
    }

    @Test
    public void gameRowButtonBuildsGameUrlRunsUpdateCheckAndOffersBrowserDownload() throws Exception {
        Activity home = Host.launch();
        // A current sid plus a matching user_info row lets the game URL carry the signed-in user.
        AppEngine.getInstance().setSid("s1001");
        UserInfo user = new UserInfo();
        user.qq = "10001";
        user.token = "s1001";
        user.nickname = "ming";
        ((UserInfoTableManager) ((DatabaseManager) AppEngine.getInstance().getComponent((byte) 4))
                .getTableManager("user_info")).insertUserInfo(user);
        ListView list = home.findViewById(R.id.super_list);
        // More than one row means the game list has loaded.
        Host.waitFor(() -> list.getChildCount() > 1);
        View button = list.getChildAt(0).findViewById(R.id.btn);

        // The first row's button goes through ItemButtonClickListener, so the intent must carry
        // game 1001, not H5, from 0B0.
        button.performClick();
        Intent call = Host.nextStarted();
        assertEquals(CallBrowserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(1001, call.getIntExtra("gameId", -1));
        assertEquals(0, call.getIntExtra("gameIsH5", -1));
        assertEquals("0B0", call.getStringExtra("g_from"));
        // With no browser installed, starting CallBrowserActivity starts the update service and
        // shows the browser download prompt.
        Host.start(call);

        Intent update = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
        assertEquals(app.getString(R.string.download_qqbrowser_prompt), dialogText());

        // The system runs the started update check; the server's newer version then gates the next tap.
        Robolectric.buildService(UpdateService.class, update).create();
        // Polls until the service has stored the server's version in place of the baseline.
        Host.waitFor(() -> !"v0.000".equals(ConfigStore.getString("mAppUpdateVersion", "v0.000")));
        button.performClick();
        Host.start(Host.nextStarted());
        // Now that a newer app version is known, CallBrowserActivity hands off to
        // AppUpdateActivity with the game URL instead of the browser.
        Intent gate = Host.nextStarted();
        assertEquals(AppUpdateActivity.class.getName(), gate.getComponent().getClassName());
        String url = gate.getStringExtra("openUrl");
        assertTrue(url, url.startsWith("http://fg.html5.qq.com/game?g_ut=3&sid=s1001&userlist="));
        // The userlist holds qq, sid and nickname joined by URL-encoded bars (%7C).
        assertTrue(url, url.contains("10001%7Cs1001%7Cming"));
        assertTrue(url, url.endsWith("&gameId=1001&g_from=0B0&fromapk=1"));
    }

    @Test
    public void withoutBrowserAnApkInTheBrowserFolderIsOfferedForInstall() throws Exception {
        // The APK is present but no browser is installed, so install must be offered instead of a
        // download.
        File apk = browserApk("com.tencent.mtt");

        Activity call = Host.start(callIntent(1001));

        assertInstallOffered(apk);
        assertInstallReceiverWaits();
        assertTrue(call.isFinishing());
    }

    @Test
    public void browserDownloadShowsFailureThenResumesThePartialApkAndOffersInstall() throws Exception {
        byte[] apk = new URL(server.base() + "/apk/browser.apk").openStream().readAllBytes();
        // The final name is the URL's hashCode plus .apk, with the partial download beside it as
        // .tmp.
        File saved = new File(BROWSERS, (server.base() + "/apk/browser.apk").hashCode() + ".apk");
        BROWSERS.mkdirs();
        // Only the first half exists, so the resumed download must fetch just the rest.
        Files.write(new File(saved.getPath() + ".tmp").toPath(), Arrays.copyOf(apk, apk.length / 2));
        Host.start(callIntent(1001));
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();

        try (ServerSocket closed = new ServerSocket(0)) {
            // Pointing the proxy at a port that was just released makes every connection fail.
            Host.proxy(closed.getLocalPort()); // no network
        }
        dialog.getLeftButton().performClick(); // set up
        Host.waitFor(() -> app.getString(R.string.download_qqbrowser_failed).equals(dialogText()));

        Host.server(); // network back
        dialog.getLeftButton().performClick(); // continue download
        Host.waitFor(saved::exists);
        // The whole APK proves the second half was appended to the partial file.
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertInstallOffered(saved);
        assertInstallReceiverWaits();
    }

    @Test
    public void resumedBrowserDownloadThatTheServerSendsWholeReplacesThePartialFile() throws Exception {
        String url = server.base() + "/icon/browser.png"; // served whole (200), whatever the Range
        byte[] whole = new URL(url).openStream().readAllBytes();
        BROWSERS.mkdirs();
        File tmp = new File(BROWSERS, "whole.apk.tmp");
        Files.write(tmp.toPath(), Arrays.copyOf(whole, 100));
        // An array so the handler and the lambda can share a mutable flag.
        boolean[] done = new boolean[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // |= keeps the flag set once the finish message has arrived.
                done[0] |= msg.what == DownloadBrowserManager.DLINFO_FINNISH;
            }
        };

        // The partial file's length is passed as the resume offset; since the server sends the
        // whole file, the result must be that file, not 100 stale bytes followed by it.
        new BrowserDownloader().startDownloadFile(url, tmp.getPath(), tmp.length(), handler);
        Host.waitFor(() -> done[0]);
        assertArrayEquals(whole, Files.readAllBytes(tmp.toPath()));
    }

    @Test
    public void h5GameOpensInTheInstalledBrowser() throws Exception {
        installBrowser("com.tencent.mtt", "3.5.0");

        Activity loading = playH5(1005);

        Intent open = Host.nextStarted();
        // A browser at 3.5.0 is new enough for game 1005, so its splash activity opens the game's
        // page directly.
        assertEquals("com.tencent.mtt.SplashActivity", open.getComponent().getClassName());
        assertEquals(server.base() + "/h5/1005/index.html", open.getDataString());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void h5GameWithoutBrowserOffersTheDownloadDialogElseTheLocalApk() throws Exception {
        playH5(1005);
        assertEquals(app.getString(R.string.download_qqbrowser_prompt), dialogText());

        // The second run finds this APK and offers it for install instead of the download dialog.
        File apk = browserApk("com.tencent.qbx");
        playH5(1005);
        assertInstallOffered(apk);
    }

    @Test
    public void h5GameWithAnOlderBrowserAsksToUpdateAndLaterOpensTheInstalledOne() throws Exception {
        installBrowser("com.tencent.mtt", "0.2.0");
        // 0.2.0 is older than the game needs, so an update prompt comes first.
        Activity loading = playH5(1012); // needs browser version 0.3
        assertEquals(app.getString(R.string.update_qqbrowser_prompt), dialogText());

        ((CustomAlertDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick(); // later
        Intent open = Host.nextStarted();
        assertEquals("com.tencent.mtt.MainActivity", open.getComponent().getClassName());
        assertEquals(server.base() + "/h5/1012/index.html", open.getDataString());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void h5GameNeedingANewerBrowserThanTheLocalApkOffersItsDownload() throws Exception {
        installBrowser("com.tencent.qbx", "4.1.0");
        browserApk("com.tencent.qbx"); // 4.1, older than the 4.5 the game needs
        playH5(1016);
        assertEquals(app.getString(R.string.update_qqbrowser_prompt), dialogText());
        // No install is offered for an APK that is too old, so nothing is started.
        assertNull(Host.nextStarted());
    }

    @Test
    public void h5GameWithoutAnEntryForThisPlatformShowsNotSupported() throws Exception {
        // Game 1099 has no entry for this platform.
        playH5(1099);
        assertEquals("对不起，本平台不支持该游戏",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Host.nextStarted());
    }

    @Test
    public void shortcutsOpenTheirGameInTheBrowserHandOffAndANewVersionAddsTheDesktopShortcut() throws Exception {
        // A stored version code from before makes this start count as a new version, which adds
        // the desktop shortcut once.
        ConfigStore.putInt("version_code", 104); // the version installed before
        Intent shortcut = new Intent("com.garbelix.flash.action.SHORTCUT")
                .putExtra("playURL", "http://games.example/play?iGameID=1002&g_from=0C0");
        assertEquals(1002, handOff(shortcut).getIntExtra("gameId", -1));
        assertEquals(1, installShortcutBroadcasts());

        Intent flash = new Intent("com.garbelix.flash.action.FLASH_SHORTCUT", Uri.parse("http://games.example/play?gameId=1003"));
        assertEquals(1003, handOff(flash).getIntExtra("gameId", -1));
        Intent h5 = new Intent("com.garbelix.flash.action.SHORTCUT_H5").putExtra("gameId", 1005);
        assertEquals(1005, handOff(h5).getIntExtra("gameId", -1));
        Intent zone = new Intent("com.garbelix.flash.action.SHORTCUT").putExtra("playURL", "http://games.example/mygame");
        // A playURL without a game id hands off with gameId 0.
        assertEquals(0, handOff(zone).getIntExtra("gameId", -1));
        // Still one after four starts: the shortcut is added only on the first start after the
        // version change.
        assertEquals(1, installShortcutBroadcasts());
    }

    private Intent handOff(Intent entry) throws Exception {
        // Each entry intent must land in MainActivity, which forwards the same action to
        // CallBrowserActivity with g_from 0C0.
        Activity main = Host.start(entry);
        assertTrue(main instanceof MainActivity);
        Intent call = Host.nextStarted();
        assertEquals(CallBrowserActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(entry.getAction(), call.getAction());
        assertEquals("0C0", call.getStringExtra("g_from"));
        return call;
    }

    private long installShortcutBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    private Intent callIntent(int gameId) {
        return new Intent(app, CallBrowserActivity.class).putExtra("gameId", gameId)
                .putExtra("gameIsH5", 0).putExtra("g_from", "0B0");
    }

    /** Starts the loading screen for a game as the launcher does, and runs until the play answer is handled. */
    private Activity playH5(int gameId) throws Exception {
        // Remembered so a dialog shown by this start can be told apart from an older one.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity loading = Host.start(new Intent(app, LoadingActivity.class).putExtra("gameId", gameId));
        Host.waitFor(() -> {
            // Each poll advances the main looper a second, since the answer is handled only after
            // that delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the answer is shown after 1 s
            return loading.isFinishing() || ShadowDialog.getLatestDialog() != before
                    || shadowOf(app).peekNextStartedActivity() != null;
        });
        return loading;
    }

    private void assertInstallOffered(File apk) {
        Intent install = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(APK_TYPE, install.getType());
    }

    /** CallBrowserInstallReceiver waits for the browser's PACKAGE_ADDED. */
    private void assertInstallReceiverWaits() {
        assertTrue(shadowOf(app).hasReceiverForIntent(
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.tencent.mtt"))));
    }

    /** A browser APK in the download folder; the device's package manager reads its package from it. */
    private File browserApk(String name) throws Exception {
        BROWSERS.mkdirs();
        File apk = new File(BROWSERS, name + ".apk");
        // The bytes only need to exist; the shadow package manager answers for this path with the
        // info set below, always version 4.1.0.
        Files.write(apk.toPath(), new byte[] {'P', 'K'});
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), packageInfo(name, "4.1.0"));
        return apk;
    }

    private static String dialogText() {
        // Both the download and the update prompts show their text in download_resource_text.
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.download_resource_text);
        return text.getText().toString();
    }

    private static PackageInfo packageInfo(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** Installs a browser app on the device. */
    private void installBrowser(String name, String version) {
        shadowOf(app.getPackageManager()).installPackage(packageInfo(name, version));
    }
}
