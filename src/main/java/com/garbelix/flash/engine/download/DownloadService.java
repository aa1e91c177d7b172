/*
 * Acts as a started, unbindable Android service that carries out one-off UI actions chosen by the
 * "param_flag" extra of each start intent. The download flag asks AppEngine component 7, cast to
 * DownloadNotifier, to show a notification using the intent's id, FlashInfo and success extras.
 * The toast flag shows a long toast with the "param_toast" text, and the broughttoapp flag does
 * nothing. onStart is synchronized, so concurrent start requests are handled one at a time.
 */
package com.garbelix.flash.engine.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.Toast;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.downloadfloat.DownloadFloatWin;

public class DownloadService extends Service {
    WindowManager windowManager = null;

    WindowManager.LayoutParams layoutParams = null;

    DownloadFloatWin floatView = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means bindService cannot attach to it; it is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("DownloadService", "[onCreate]" + this);
    }

    @Override
    public synchronized void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.debug("DownloadService", "[onStart]  startId=" + startId + " "
                + this);
        // The intent can be null when the system restarts the service, so each branch checks it
        // before reading extras.
        if (intent!=null&&"com.garbelix.flash.flag.download".equals(intent
                .getStringExtra("param_flag"))) {
            ((DownloadNotifier) AppEngine.getInstance().getComponent(
                    (byte) 7)).showNotification(intent.getExtras()
                            .getInt("param_id"),
                    (FlashInfo) intent.getExtras().getSerializable(
                            "param_flashinfo"), intent
                            .getExtras().getBoolean(
                                    "param_issucess"));
        } else
            if (intent!=null&&"com.garbelix.flash.flag.broughttoapp".equals(intent
                    .getStringExtra("param_flag"))) {
                // nothing is done for this flag
            } 
        // A separate if rather than an else; since the flags are distinct strings, at most one
        // branch matches an intent.
        if (intent!=null&&"com.garbelix.flash.flag.toast".equals(intent
                .getStringExtra("param_flag"))) {
            Logger.debug("DownloadService", "[onStart]  SERVICE_FLAG_TOAST");
            Toast.makeText(DownloadService.this,
                    intent.getStringExtra("param_toast"),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("DownloadService", "[onDestroy]" + this);
    }
}
