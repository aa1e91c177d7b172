/*
 * Handles the GameZone update messages on the UI thread. A check reply may raise the update badge,
 * prompt for a download or install at once, and resets GameZoneUpdate.checking. Download progress,
 * finish and error messages drive manager.dialog. Toasts for the check results appear only when
 * the source is MorePage.
 */
package com.garbelix.flash.engine.update;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelix.flash.R;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.ui.base.DialogCallback;
import com.garbelix.flash.ui.base.DialogHelper;
import com.garbelix.flash.ui.gamezone.GameZoneActivity;

final class GameZoneUpdateHandler extends Handler {
	final GameZoneUpdate manager;

	GameZoneUpdateHandler(final GameZoneUpdate manager) {
		this.manager = manager;
	}

	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		PluginUpdater pluginUpdater;
		ProgressBar bar;
		int progress;
		TextView txtView;
		PluginUpdateInfo info; 
		switch (msg.what) {
		case AppUpdate.APP_UPDATE_FINISH:
			if (manager.dialog!=null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}
			// The MD5 check renames a verified .tmp to the final path; a mismatch deletes it and
			// reports the hashes.
			if (PluginUpdater.verifyDownloadedMd5()) {
				PluginUpdater.installPlugin();
			} else {
				Toast.makeText(manager.context, R.string.apk_package_error, Toast.LENGTH_SHORT).show();
			}
			break;
		case AppUpdate.APP_UPDATE_PROGRESS:
			progress = msg.arg1;
			if (manager.dialog != null) {
				bar = (ProgressBar) manager.dialog.findViewById(R.id.extra_progress_bar);
				bar.setProgress(progress);

				txtView = (TextView) manager.dialog.findViewById(R.id.extra_progress_text);
				txtView.setText(progress+"%");
			}

			// Dismiss fires GameZoneDismissListener, which calls cancelDownload and also nulls
			// manager.dialog.
			if (progress >= 100 && manager.dialog != null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}

			break;
		case AppUpdate.APP_UPDATE_ERROR:
			Toast.makeText(manager.context, R.string.update_download_failed, Toast.LENGTH_SHORT).show();
			if (manager.dialog != null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}
			break;
			
		case AppUpdate.APP_UPDATE_GETREQUEST:
			info = (PluginUpdateInfo) msg.obj;
			if (info.isUpdateAvailable()) {
				// manager.context must be a GameZoneActivity here, because the next line casts it.
				AppEngine.getInstance().markUpdateAvailable();
				((GameZoneActivity)manager.context).refreshMenuBadge();

				if (info != null) {
					// Built before checkPluginStatus because the constructor sets the static
					// current info that the check reads. The condition short-circuits:
					// checkDownloadedFile runs only when the final file is incomplete, and it may
					// rename a verified .tmp into place, so in both install cases installPlugin
					// finds the file.
					pluginUpdater = new PluginUpdater(info, manager.handler);
					// 安装包未下载完整时提示下载, 否则直接安装
					if(PluginUpdater.checkPluginStatus() != 0xff001203 && !PluginUpdater.checkDownloadedFile()){
						DialogCallback callBack = new GameZoneConfirmCallback(manager, pluginUpdater);
						DialogCallback cancel = new GameZoneCancelCallback(manager);
						String dialogTxt = "有新版本" + info.getVersion().substring(1) + ",是否更新?" + "\n";
						String description = info.getDescription();
						DialogHelper.showTextDialogWithCallbacks(manager.context, (dialogTxt+description).replaceAll("<br />", ""), callBack, cancel);
				}else{
						PluginUpdater.installPlugin();
					}
				}
			} else {
		        if(manager.source.equals("MorePage")){
	                Toast.makeText(manager.context, R.string.dialog_recent_version, Toast.LENGTH_SHORT).show();
		        }
			}
			// Cleared after any reply so that the next checkForUpdate starts a new check.
			GameZoneUpdate.checking = false;
			break;
		// Sent only by GameZoneUpdate while a check is running, so checking stays set.
		case 6://正在检查
	        if(manager.source.equals("MorePage")){
	            Toast.makeText(manager.context, R.string.dialog_checking_version, Toast.LENGTH_SHORT).show();
	        }
			break;
		case 5://超时
	        if(manager.source.equals("MorePage")){
	            Toast.makeText(manager.context, R.string.update_timeout, Toast.LENGTH_SHORT).show();
	        }
			GameZoneUpdate.checking = false;
			break;
		case 7://最新版本
	        if(manager.source.equals("MorePage")){
	            Toast.makeText(manager.context, R.string.dialog_recent_version, Toast.LENGTH_SHORT).show();
	        }
			GameZoneUpdate.checking = false;
			break;
		}
	
	}
	
}
