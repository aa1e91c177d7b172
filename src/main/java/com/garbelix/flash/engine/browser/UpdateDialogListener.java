/*
 * Dialog callbacks for showUpdateDialog, bound to one download URL and one browser URL. Starting
 * or resuming downloads the APK into the manager's save directory. When urlChanged is set,
 * starting first deletes the old ".tmp" file and stores the new URL. The pause path launches an
 * installed browser with browserUrl, and the stop path opens browserUrl in any app that handles
 * ACTION_VIEW; both then notify the DownloadOperateListener and count "k34".
 */
package com.garbelix.flash.engine.browser;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.config.StateCallback;

import java.io.File;

final class UpdateDialogListener implements StateCallback {
    final DownloadBrowserManager manager;
    private final String downloadUrl;
    private final String browserUrl;

    UpdateDialogListener(DownloadBrowserManager manager, String downloadUrl, String browserUrl) {
        this.manager = manager;
        this.downloadUrl = downloadUrl;
        this.browserUrl = browserUrl;
    }

    /**
     * Stops any running download, and reports a cancel only when unchecked.
     */
    @Override
    public final void onToggle(boolean isChecked) {
        Logger.debug(manager.logTag, "onCancelDownload");
        manager.cancelDownload();
        if (!isChecked) {
            if (manager.listenerDownloadOperate != null) {
                Logger.debug(manager.logTag, "callOnCancleOperate");
                manager.listenerDownloadOperate.onCancel();
            }
        }
    }

    @Override
    public final void onStart() {
        if (DownloadBrowserManager.urlChanged) {
            // The old ".tmp" name is the text after the last "/" of the stored URL, e.g.
            // ".../b.apk" gives "b.apk.tmp". When there is no "/", lastIndexOf gives -1 and the
            // whole URL is used.
            String currentTmpFile = DownloadBrowserManager.saveDir + manager.savedUrl.substring(manager.savedUrl.lastIndexOf("/") + 1) + ".tmp";
            File tmp = new File(currentTmpFile);

            if (tmp.exists()) {
                tmp.delete();
            }

            String localKey = manager.isMtt ? DownloadBrowserManager.LAST_DOWNLOADED_URL_MTT : DownloadBrowserManager.LAST_DOWNLOADED_URL_QBX;
            // Stored so the next showUpdateDialog compares against this URL.
            ConfigStore.putString(localKey, downloadUrl);
        }
        String saveName = downloadUrl.hashCode() + ".apk";
        Logger.debug(manager.logTag, "browser save name is " + saveName);
        DownloadBrowserManager.savedFilePath = DownloadBrowserManager.saveDir + saveName;
        manager.downloader = new BrowserDownloader();
        // Resumes from any ".tmp" file already named after this URL's hashCode.
        manager.downloader.startDownloadFile(downloadUrl, DownloadBrowserManager.savedFilePath + ".tmp", DownloadBrowserManager.getFileLength(DownloadBrowserManager.savedFilePath + ".tmp"), manager.handler);
        manager.statistics.incrementCounter("k33");
    }

    @Override
    public final void onPause() {
        Logger.debug(manager.logTag, "onCancelUpdate");
        if (browserUrl != null) {
            Intent shortcut = new Intent();
            shortcut.setAction(Intent.ACTION_VIEW);
            shortcut.setData(Uri.parse(browserUrl));
            // The second setAction replaces ACTION_VIEW, so the intent carries the shortcut action
            // with browserUrl as its data.
            shortcut.setAction("com.tencent.QQBrowser.action.SHORTCUT");
            String installedVersion;
            // without an installed version nothing is launched
            boolean launch = true;
            if (manager.isMtt) {
                installedVersion = manager.getInstalledVersion("com.tencent.mtt");
                if (installedVersion == null) {
                    launch = false;
                } else {
                    // Parses the three-character prefix from getInstalledVersion, e.g. "3.3" is
                    // below 3.4 and opens MainActivity, while "3.4" or "5.3" opens SplashActivity.
                    float installedVer = Float.valueOf(installedVersion);
                    if (installedVer < DownloadBrowserManager.QBX_OLD_VERSION) {
                        shortcut.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                    } else {
                        shortcut.setClassName("com.tencent.mtt", "com.tencent.mtt.SplashActivity");
                    }
                }
            } else {
                // A non-Mtt request always targets the qbx package's SplashActivity, and launch
                // stays true.
                shortcut.setClassName("com.tencent.qbx", "com.tencent.qbx.SplashActivity");
            }
            if (launch) {
                manager.ctx.startActivity(shortcut);
            }
        }
        if (manager.listenerDownloadOperate != null) {
            Logger.debug(manager.logTag, "callOnCancleOperate");
            manager.listenerDownloadOperate.onCancel();
        }
        manager.statistics.incrementCounter("k34");
    }

    @Override
    public final void onResume() {
        // Unlike onStart, resuming does not check urlChanged and does not count "k33".
        String saveName = downloadUrl.hashCode() + ".apk";
        Logger.debug(manager.logTag, "browser save name is " + saveName);
        DownloadBrowserManager.savedFilePath = DownloadBrowserManager.saveDir + saveName;
        manager.downloader = new BrowserDownloader();
        manager.downloader.startDownloadFile(downloadUrl, DownloadBrowserManager.savedFilePath + ".tmp", DownloadBrowserManager.getFileLength(DownloadBrowserManager.savedFilePath + ".tmp"), manager.handler);
    }

    @Override
    public final void onStop() {
        if (browserUrl != null) {
            try {
                // Unlike onPause, this names no package, so any app that handles the URL may open
                // it; when none can, the toast reports it.
                Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                manager.ctx.startActivity(download);
            } catch (Exception ex) {
                Logger.warn(manager.logTag, "There is no any Browser!!!");
                Toast.makeText(manager.ctx, R.string.open_otherbrowser_failed, Toast.LENGTH_SHORT).show();
            }
        }

        // Notified even when no activity was opened.
        if (manager.listenerDownloadOperate != null) {
            Logger.debug(manager.logTag, "callOnCancleOperate");
            manager.listenerDownloadOperate.onCancel();
        }
        manager.statistics.incrementCounter("k34");
    }
}
