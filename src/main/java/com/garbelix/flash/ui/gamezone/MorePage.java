/*
 * Builds the game zone's More screen: a column of fixed item views from gamezone_more plus a list
 * backed by MoreMenuAdapter, both routed to the same set of actions. onClick dispatches by view id
 * and onItemClick by list position, and most actions bump a statistics counter and launch a screen
 * or service. Clearing the cache runs as a chain: clearCache checks storage, a confirm dialog
 * calls ClearCacheAction, ClearCacheThread deletes through deleteRecursive, and ClearCacheHandler
 * reports back. That chain shares cancelClear, while the push setting lives in ConfigStore under
 * mShouldPollMsg.
 */
package com.garbelix.flash.ui.gamezone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.R;
import com.garbelix.flash.cache.ActivityLauncher;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.cache.StorageStatusResolver;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.engine.update.GameZoneUpdate;
import com.garbelix.flash.ui.FeedBackActivity;
import com.garbelix.flash.ui.ForumActivity;
import com.garbelix.flash.ui.account.AccountManagerActivity;
import com.garbelix.flash.ui.base.DialogHelper;

import java.io.File;

public final class MorePage extends LinearLayout implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	/* 清除缓存时提示信息 */
	private final int TOAST_WHAT = 0xff01;
	/**
	 * Set false by ClearCacheAction and ClearCacheThread and true by ClearCancelListener. It is
	 * read by deleteRecursive and by the thread before it posts completion.
	 */
	boolean cancelClear;
	private ListView list;
	private MoreMenuAdapter adapter;

	private View pushSettingItem;

	/**
	 * A ClearCacheHandler that takes TOAST_WHAT with a status text, and 4 when clearing ends.
	 */
	Handler handler;

	/**
	 * Cast to Activity on quit and to GameZoneActivity by the handler and the cancel listener, so
	 * it must be a GameZoneActivity.
	 */
	Context context;

	/**
	 * Handles the fixed item views by id. more_help has no case here, so its clicks do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_change_account:
			ActivityLauncher.startActivity(context, AccountManagerActivity.class);
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k13");
			break;
		case R.id.more_clear:
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k15");
			this.clearCache();
			break;
		case R.id.more_update:
			new GameZoneUpdate(context, "MorePage").checkForUpdate();
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k16");
			break;
		// This entry opens ForumActivity with a forum address under forumUrl, while list position
		// 2 opens FeedBackActivity.
		case R.id.more_feedback:
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k30");
			Bundle bundle = new Bundle();
			bundle.putString("forumUrl",
					(new StringBuilder(
							"http://wap.forum.example/g/s?")).append("aid=wapsupport&fid=732").toString());
			ActivityLauncher.startActivityWithAction(context, Intent.ACTION_MAIN, bundle, ForumActivity.class);
			break;
		case R.id.more_push_setting:
			togglePushService();
			break;
		// The host activity is finished before the engine's exitApp is called.
		case R.id.more_quit:
			((Activity) context).finish();
			AppEngine.getInstance();
			AppEngine.exitApp();
			break;
		case R.id.more_capture:
			context.startService(new Intent(context, com.garbelix.flash.ui.capture.CaptureService.class));
			break;
		}
	}

	/**
	 * Positions follow MoreMenuAdapter's label order, so reordering one without the other sends
	 * taps to the wrong action.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Logger.debug("MorePage", "[onItemClick] position=" + position);
		switch (position) {
		case 0:
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k15");
			this.clearCache();
			break;
		case 4:
			ActivityLauncher.startActivity(context, AccountManagerActivity.class);
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k13");
			break;
		case 1:
			new GameZoneUpdate(context, "MorePage").checkForUpdate();
			AppEngine.getInstance().getComponent((byte) 1);
			StatisticsReporter.incrementCounter("k16");
			break;
		case 2:
			ActivityLauncher.startActivity(context, FeedBackActivity.class);
			break;
		case 3:
			this.togglePushService();
			break;
		case 6:
			context.startService(new Intent(context, com.garbelix.flash.ui.capture.CaptureService.class));
			break;
		case 5:
			((Activity) context).finish();
			AppEngine.getInstance();
			AppEngine.exitApp();
			break;
		}
	}

	/**
	 * Deletes depth first and stops once cancelClear is set, because each file delete and each
	 * child step checks the flag. A directory is deleted after its children, and File.delete fails
	 * on a directory that still has entries, so a cancel leaves partial trees. For example, with
	 * three files and a cancel after the first, one file goes and the folder stays. The lock on
	 * MorePage serializes callers, and the recursion re-enters the same monitor. If listFiles
	 * returns null, the directory is left untouched.
	 */
	void deleteRecursive(File f) {
		synchronized (MorePage.this) {
			if (f.exists()) {
				if (f.isFile() && !cancelClear) {
					f.delete();
				} else if (f.isDirectory()) {
					File files[] = f.listFiles();
					if (null != files) {
						for (int i = 0; i < files.length && !cancelClear; i++) {
							deleteRecursive(files[i]);
						}
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Resolves the external storage state to a status text and compares it, ignoring case, with
	 * one fixed status text. On a match the confirm dialog gets a ClearCacheAction. Otherwise the
	 * status text is posted as TOAST_WHAT and the handler toasts it.
	 */
	private void clearCache() {
		String status = new StorageStatusResolver().resolve(Environment
				.getExternalStorageState());
		Logger.debug("MorePage", status);
		if ("存储卡可用".equalsIgnoreCase(status)) {
			DialogHelper.showMessageDialog(context,
					R.string.more_clear_cache, new ClearCacheAction(this));
		} else {
			Message msg = Message.obtain();
			msg.what = TOAST_WHAT;
			msg.obj = status;
			handler.sendMessage(msg);
		}
	}

	private void togglePushService() {
		// The intent names both the action and the class, and the service is started or stopped
		// through the engine's context rather than this view's.
		final Intent start = new Intent();
		start.setAction("com.garbelix.flash.BootService");
		start.setClass(context, com.garbelix.flash.BootService.class);
		// Flips the stored flag and the arrow together. Both click paths change the arrow on the
		// fixed pushSettingItem view, not on a list row.
		if (ConfigStore.getBoolean("mShouldPollMsg")) {
			ConfigStore.putBoolean("mShouldPollMsg", false);
			ImageView imageView = (ImageView) pushSettingItem
					.findViewById(R.id.gz_more_item_arrow);
			imageView.setImageResource(R.drawable.push_setting_close);
			AppEngine.getInstance().getContext().stopService(start);
			Logger.debug("MorePage", "close Push Service by setting ");
		} else {
			ConfigStore.putBoolean("mShouldPollMsg", true);
			ImageView imageView = (ImageView) pushSettingItem
					.findViewById(R.id.gz_more_item_arrow);
			imageView.setImageResource(R.drawable.push_setting_open);
			AppEngine.getInstance().getContext().startService(start);
			Logger.debug("MorePage", "start Push Service by setting");
		}
	}

	/**
	 * The handler is created first, on the constructing thread, so all later messages run on that
	 * thread's looper.
	 */
	public MorePage(Context context) {
		super(context);
		handler = new ClearCacheHandler(this);

		this.context = context;

		View content = LayoutInflater.from(this.context).inflate(
				R.layout.gamezone_more, null);
		// content is inflated without a parent and attached with fill-parent params. The
		// findViewById call on this at the end only works after this addView.
		addView(content, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));

		View itemChangeAccount = content.findViewById(R.id.more_change_account);
		((TextView) itemChangeAccount.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.change_account)));
		((ImageView) itemChangeAccount.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_change);
		itemChangeAccount
				.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemChangeAccount.setOnClickListener(this);

		View itemClearCache = content.findViewById(R.id.more_clear);
		((TextView) itemClearCache.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.clean_cache)));
		((ImageView) itemClearCache.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_clear);
		itemClearCache.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemClearCache.setOnClickListener(this);

		View itemUpdate = content.findViewById(R.id.more_update);
		((TextView) itemUpdate.findViewById(R.id.gz_more_item_name))
				.setText((getResources()
						.getString(R.string.webview_more_update)));
		((ImageView) itemUpdate.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_update);
		itemUpdate.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		// The update badge reflects isUpdateAvailable at construction time only.
		if (AppEngine.getInstance().isUpdateAvailable()) {
			itemUpdate.findViewById(R.id.gz_more_item_new).setVisibility(
					View.VISIBLE);
		} else {
			itemUpdate.findViewById(R.id.gz_more_item_new).setVisibility(
					View.GONE);
		}
		itemUpdate.setOnClickListener(this);

		View itemFeedback = content.findViewById(R.id.more_feedback);
		((TextView) itemFeedback.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.feedback)));
		((ImageView) itemFeedback.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_feedback);
		itemFeedback.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemFeedback.setOnClickListener(this);

		pushSettingItem = content.findViewById(R.id.more_push_setting);
		((TextView) pushSettingItem.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.pushsetting)));
		((ImageView) pushSettingItem.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_push);
		// The arrow shows the stored push flag as it stands when the page is built.
		if (ConfigStore.getBoolean("mShouldPollMsg")) {
			((ImageView) pushSettingItem.findViewById(R.id.gz_more_item_arrow))
					.setImageResource(R.drawable.push_setting_open);
		} else {
			((ImageView) pushSettingItem.findViewById(R.id.gz_more_item_arrow))
					.setImageResource(R.drawable.push_setting_close);
		}
		pushSettingItem.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		pushSettingItem.setOnClickListener(this);

		View itemHelp = content.findViewById(R.id.more_help);
		// Hidden and labelled like the clear-cache item, and its id has no case in onClick.
		itemHelp.setVisibility(android.view.View.GONE);
		((TextView) itemHelp.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.clean_cache)));
		((ImageView) itemHelp.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_clear);
		itemHelp.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemHelp.setOnClickListener(this);

		View itemQuit = content.findViewById(R.id.more_quit);
		((TextView) itemQuit.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.webview_more_shutdown)));
		((ImageView) itemQuit.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_quit);
		itemQuit.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemQuit.setOnClickListener(this);

		View itemCapture = content.findViewById(R.id.more_capture);
		((TextView) itemCapture.findViewById(R.id.gz_more_item_name))
				.setText((getResources().getString(R.string.capture_start_service)));
		// Hidden, though its id still starts CaptureService in onClick.
		itemCapture.setVisibility(android.view.View.GONE);
		((ImageView) itemCapture.findViewById(R.id.gz_more_item_icon))
				.setImageResource(R.drawable.more_update);
		itemCapture.setBackgroundResource(R.drawable.gamezone_more_item_bg);
		itemCapture.setOnClickListener(this);

		TextView versionInfo = (TextView) content
				.findViewById(R.id.version_info);
		StringBuilder stb = new StringBuilder("版本号: ");
		// Takes characters 1 to 3 of the app version, so v2.1.0 gives V2.1. A version shorter than
		// four characters throws.
		stb.append("V"+AppInfo.getAppVersion().substring(1, 4));
		versionInfo.setText(stb.toString());

		adapter = new MoreMenuAdapter(this);
		// Found on this layout rather than on content, which works because content is now a child.
		list = (ListView) findViewById(R.id.gz_more_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
}
