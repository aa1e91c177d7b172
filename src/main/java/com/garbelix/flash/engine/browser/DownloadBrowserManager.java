/*
 * Coordinates the download of a browser APK. It shows a DownloadDialog with a StateCallback
 * listener, and those listeners start BrowserDownloader threads that post progress to the
 * DownloadHandler built here. Each file goes into saveDir under a name derived from the URL's
 * hashCode and is written as a ".tmp" copy, which DownloadHandler renames once it is complete. The
 * static fields savedFilePath, expectedSize and urlChanged are shared by every instance, listener
 * and handler. The last download URL is kept in ConfigStore under a key chosen by isMtt.
 */
package com.garbelix.flash.engine.browser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.ErrorCallback;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.ui.downloadfloat.DownloadDialog;

import java.io.File;
import java.util.List;

public final class DownloadBrowserManager {
    /**
     * Message codes posted by BrowserDownloader and ManagerDownloadListener and dispatched in
     * DownloadHandler.
     */
    public static final int DLINFO_READED_FILE_SIZE = 1;
    public static final int DLINFO_RUNNING = 2;
    public static final int DLINFO_FINNISH = 3;
    public static final int DLINFO_CONN_FAILED = 4;
    /**
     * Compared in UpdateDialogListener.onPause against the first three characters of the installed
     * version.
     */
    static final float QBX_OLD_VERSION = 3.4f;
    static final String LAST_DOWNLOADED_URL_MTT = "mttDownloadUrl";
    static final String LAST_DOWNLOADED_URL_QBX = "qbxDownloadUrl";

    BrowserDownloader downloader;
    String logTag = "DownloadBrowserManager";
    Handler handler = null;
    DownloadOperateListener listenerDownloadOperate;
    DownloadDialog dialog = null;
    String savedUrl = null;
    String lastDownloadUrl = null;
    boolean isMtt = false;

    /**
     * savedFilePath is the final APK path without ".tmp". expectedSize is the total size from the
     * last DLINFO_READED_FILE_SIZE, and urlChanged tells whether the stored URL differs from the
     * requested one.
     */
    static String saveDir = "/sdcard/GameZone/Browsers/";
    static String savedFilePath = null;
    static long expectedSize = 0;
    static boolean urlChanged = false;

    StatisticsReporter statistics = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
    NetworkManager controller = (NetworkManager) AppEngine.getInstance().getComponent((byte) 11);
    ErrorCallback listenerDownload = new ManagerDownloadListener(this);

    Context ctx;

    /**
     * The handler is built without a Looper argument, so it binds to the Looper of the
     * constructing thread. That thread must have one, and every download message is handled on it.
     */
    public DownloadBrowserManager() {
        ctx = AppEngine.getInstance().getContext();
        File sd = new File(saveDir);
        if (!sd.exists())
            sd.mkdirs();
        handler = new DownloadHandler(this);
    }

    /**
     * An empty stored string means there was no earlier download, and then urlChanged keeps
     * whatever value it had. The dialog and its UpdateDialogListener are created only once, so
     * later calls reuse the URLs from the first call. With saved the dialog shows mode 2.
     * Otherwise only a non-Mtt request shows it, in mode 0 or 1 depending on whether the package
     * is installed, and a Mtt request with saved false shows nothing.
     */
    public void showUpdateDialog(String downloadUrl, String redirectUrl, boolean fromMtt, boolean saved) {
        this.isMtt = fromMtt;
        savedUrl = ConfigStore.getString(fromMtt ? LAST_DOWNLOADED_URL_MTT : LAST_DOWNLOADED_URL_QBX, "");
        Logger.debug(logTag, "saved download url = " + savedUrl);
        if (!savedUrl.equals("")) {
            urlChanged = !savedUrl.equals(downloadUrl);
        }
        if (dialog == null) {
            dialog = new DownloadDialog(AppEngine.getInstance().getContext(), new UpdateDialogListener(this, downloadUrl, redirectUrl));

            statistics.incrementCounter("k32");
        }
        if (saved) {
            dialog.show((byte) 2);
        } else if (!fromMtt) {
            boolean installed = this.getInstalledVersion("com.tencent.mtt") != null;

            if (!installed) {
                dialog.show((byte) 0);
            } else {
                dialog.show((byte) 1);
            }
        }
    }

    /**
     * An existing dialog is reused with the listener it was built with; only a newly created
     * dialog gets ManagerUpdateListener.
     */
    public void showBrowserDialog() {
        if (dialog == null) {
            dialog = new DownloadDialog(AppEngine.getInstance().getContext(), new ManagerUpdateListener(this));
            //statistics manager
            statistics.incrementCounter("k32");
        }
        dialog.show((byte) 0);
    }

    /**
     * Returns 0 for a missing file, which makes the downloader start without a Range header.
     */
    static long getFileLength(String filename) {
        File f = new File(filename);
        if (f.exists()) {
            return f.length();
        } else {
            return 0;
        }
    }

    /**
     * Only sets the flag; the thread stops after its current chunk.
     */
    public void cancelDownload() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    public void setDownloadOperateListener(DownloadOperateListener listener) {
        this.listenerDownloadOperate = listener;
    }

    /**
     * Matches package names case-insensitively and returns the first three characters of
     * versionName, e.g. "5.3.1" gives "5.3". Returns null when the package is not installed.
     */
    final String getInstalledVersion(String packageName) {
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA | PackageManager.GET_SIGNATURES);

        boolean found = false;
        String version = null;

        for (PackageInfo pi : packages) {
            if (pi.packageName.equalsIgnoreCase(packageName)) {
                found = true;
                String versionName = pi.versionName;
                version = versionName.substring(0, 3);
                break;
            }
        }

        if (found) {
            return version;
        } else {
            return null;
        }
    }
}
