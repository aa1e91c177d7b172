/*
 * Handles the messages that AppUpdate's update flow posts on the UI thread: check results,
 * download progress, completion and errors. It reads and clears appUpdate.mUpdateDialog and calls
 * back into doUpdate when a reply offers a newer version.
 */
package com.garbelix.flash.engine.update;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.flash.R;

final class AppUpdateHandler extends Handler {
	final AppUpdate appUpdate;

	AppUpdateHandler(final AppUpdate appUpdate) {
		this.appUpdate = appUpdate;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		int code;
		PluginUpdateInfo info;
		ProgressBar bar;
		int progress;
		TextView txtView;
		switch (msg.what) {
		case AppUpdate.APP_UPDATE_FINISH:
			if (appUpdate.mUpdateDialog != null) {
				appUpdate.mUpdateDialog.dismiss();
				appUpdate.mUpdateDialog = null;
			}
			// The MD5 check renames a matching .tmp to the final path that installPlugin opens; a
			// mismatch deletes the file.
			if (PluginUpdater.verifyDownloadedMd5()) {
				PluginUpdater.installPlugin();
			} else {
				Toast.makeText(appUpdate.mContext, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		case AppUpdate.APP_UPDATE_PROGRESS:
			progress = msg.arg1;
			if (appUpdate.mUpdateDialog != null) {
				bar = (ProgressBar) appUpdate.mUpdateDialog.findViewById(R.id.extra_progress_bar);
				bar.setProgress(progress);

				txtView = (TextView) appUpdate.mUpdateDialog.findViewById(R.id.extra_progress_text);
				txtView.setText(progress+"%");
			}

			// Dismissing fires UpdateDismissListener, which cancels the download and also clears
			// mUpdateDialog.
			if (progress >= 100 && appUpdate.mUpdateDialog != null) {
				appUpdate.mUpdateDialog.dismiss();
				appUpdate.mUpdateDialog = null;
			}

			break;
		case AppUpdate.APP_UPDATE_ERROR:
			Toast.makeText(appUpdate.mContext, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
			if (appUpdate.mUpdateDialog != null) {
				appUpdate.mUpdateDialog.dismiss();
				appUpdate.mUpdateDialog = null;
			}
			break;
		case AppUpdate.APP_UPDATE_GETREQUEST:
			// arg1 is a status code: only 3 carries a PluginUpdateInfo in obj; 9 means a check is
			// already running; any other value is reported as a timeout.
			code = msg.arg1;
			if (code == 3) {
				info = (PluginUpdateInfo) msg.obj;
				if (info.isUpdateAvailable()) {
					appUpdate.doUpdate(info);
				} else {
					Toast.makeText(appUpdate.mContext, R.string.dialog_recent_version, Toast.LENGTH_SHORT).show();
				}
			} else if (code == 9) {
				Toast.makeText(appUpdate.mContext, R.string.dialog_checking_version, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(appUpdate.mContext, R.string.update_timeout, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
