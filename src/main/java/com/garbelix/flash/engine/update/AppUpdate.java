/*
 * Shows a found plugin update to the user and starts its download. updatePlugin creates an
 * AppUpdateHandler bound to this object, and that handler later passes a checked reply to
 * doUpdate. doUpdate either installs a package that is already complete or shows a prompt whose
 * UpdateDialogCallback starts the download. mUpdateDialog is shared with the handler and the
 * callbacks, which set and clear it as the progress dialog opens and closes.
 */
package com.garbelix.flash.engine.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.ui.base.CustomAlertDialog;
import com.garbelix.flash.ui.base.DialogHelper;

/**
 * 应用更新管理
 */
public class AppUpdate{
	private static final String TAG = "ActionScript";
	public static final int APP_UPDATE_GETREQUEST = 1;
	public static final int APP_UPDATE_PROGRESS = 2;
	public static final int APP_UPDATE_FINISH = 3;
	public static final int APP_UPDATE_ERROR = 4; 

	
	Context mContext;
	CustomAlertDialog mUpdateDialog;
	private Handler mHandler = null ;
	
	public AppUpdate(Context context) {
		mContext = context;
	}

	public void support() {
	}
	
	public void update() {
		updatePlugin();
	}
	
	/**
	 * 更新flash插件
	 */
	public void updatePlugin() {
		Logger.debug(TAG, "[updatePlugin]  <<start>>");
		// Must run before doUpdate, which hands mHandler to PluginUpdater as the target for
		// download messages; the handler binds to the calling thread's Looper.
		createHandler();
	}
	
	private void createHandler() {
		mHandler = new AppUpdateHandler(this);
	}
			
	
	private void checkVersion() {
	}
	
	private ProgressDialog showCheck() {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setMessage(mContext.getString(R.string.more_check_update));
		dialog.show();
		return dialog;
	}
	
	/**
	 * 提示更新对话框
	 * @param info 更新包信息
	 */
	final void doUpdate(PluginUpdateInfo info) {
		if (info == null) {
			return;
		}
		
		// Built first because the constructor stores info as PluginUpdater's static current info,
		// which checkPluginStatus reads; each checkPluginStatus call recomputes the path and may
		// delete a wrong-size file.
		PluginUpdater pUpdate = new PluginUpdater(info, mHandler);
		Logger.debug(TAG, "pUpdate.checkNativePkgResource()="+PluginUpdater.checkPluginStatus());
		// 安装包已下载完整时直接安装
		if(PluginUpdater.checkPluginStatus() == 0xff001203){
			PluginUpdater.installPlugin();
		}else{
		UpdateDialogCallback callBack = new UpdateDialogCallback(this, pUpdate);
		// substring(1) drops the version's first character, so v1.05 is shown as 1.05.
		String dialogTxt = "有新版本" + info.getVersion().substring(1) + ",是否更新?" + "\n";
		String description = info.getDescription();
		DialogHelper.showTextDialogWithCallbacks(mContext, (dialogTxt+description).replaceAll("<br />", ""), callBack, null);
	}
	
	}
	
	
}
