/*
 * Shows the personal home page: a recommended game list, plus either the user's number, nickname
 * and avatar or a guest hint. The constructor looks up the stored user for the current sid and
 * calls updateUser, which may start a network request with this page as the callback. Avatar
 * results are posted as messages to HomePageHandler, which stores the user in the local table and
 * calls updateUser again on the thread that created this page.
 */
package com.garbelix.flash.ui.gamezone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelix.flash.R;
import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.database.DatabaseManager;
import com.garbelix.flash.database.UserInfoTableManager;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.config.ActionCallback;
import com.garbelix.flash.engine.config.NetworkManager;
import com.garbelix.flash.model.UserInfo;

/**
 * 个人主页
 */
public final class HomePage extends LinearLayout implements ActionCallback {

	private Context context;// 上下文
	private UserInfo userInfo;// 用户信息

	/**
	 * Avatar callbacks reach the views only through this handler, so it must exist before any
	 * request is sent.
	 */
	private Handler handler = new HomePageHandler(this);// 消息处理

	private GameListPage recommendList;// 游戏列表
	/**
	 * Package-visible because HomePageHandler inserts users through it.
	 */
	UserInfoTableManager userInfoManager;// 本地数据库管理

	private TextView noLoginText;// 游客模式提示
	private LinearLayout qqInfoLayout;// 用户信息布局
	private ImageView qqIcon;// 用户头像
	private TextView qqNumText;// 用户qq号
	private TextView qqNameText;// 用户昵称

	/**
	 * 一般构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public HomePage(Context context) {
		super(context);
		this.context = context;

		// 加载布局
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.home_page, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		addView(layout, params);

		// 拿到数据库管理
		userInfoManager = (UserInfoTableManager) ((DatabaseManager) AppEngine
				.getInstance().getComponent((byte) 4))
				.getTableManager("user_info");

		// 获取推荐列表并显示
		recommendList = new GameListPage(this.context, "1008", null,
				(byte) 2);
		// The same full-size params object is reused for the list.
		LinearLayout gameList = (LinearLayout) findViewById(R.id.home_page_list);
		gameList.addView(recommendList, params);

		// 获取控件
		noLoginText = (TextView) findViewById(R.id.no_login);
		qqInfoLayout = (LinearLayout) findViewById(R.id.home_page_qq_info);
		qqIcon = (ImageView) findViewById(R.id.qq_icon);
		qqNumText = (TextView) findViewById(R.id.qq_num);
		qqNameText = (TextView) findViewById(R.id.qq_name);

		// 获取用户信息并显示
		Logger.debug("HomePage",
				"[updateUser] sid=" + AppEngine.getInstance().getSid());

		// This lookup goes into a local variable; the userInfo field is set only by onUserInfo.
		UserInfo userInfo = userInfoManager.queryUserInfo(AppEngine
				.getInstance().getSid());

		updateUser(userInfo);
	}

	/**
	 * 切到下载页面刷新列表是否可下载状态
	 * 
	 */
	public void onResume() {
		// onResume and onPause forward to the recommendation list.
		recommendList.resetNeedDownloadState();
	}

	/**
	 * 当切换到其他页面时停止下载定时器的通知
	 * 
	 */
	public void onPause() {
		recommendList.refreshList();
	}

	/**
	 * 刷新用户信息
	 * 
	 * @param userInfo
	 *            用户信息
	 */
	void updateUser(UserInfo userInfo) {

		// A null user switches to guest mode; a non-null one fills in the number and nickname and
		// stores the number as pending data in AppEngine.
		if (userInfo != null) {
			noLoginText.setVisibility(View.GONE);
			qqInfoLayout.setVisibility(View.VISIBLE);
			qqNumText.setText(userInfo.qq);
			qqNameText.setText(userInfo.nickname);
			AppEngine.getInstance().setPendingData(userInfo.qq);
			Logger.debug("HomePage", AppEngine.getInstance().getPendingData());
		} else {
			noLoginText.setVisibility(View.VISIBLE);
			qqInfoLayout.setVisibility(View.GONE);
		}
		// 更新头像
		if (userInfo != null) {
			// Cached avatar bytes are decoded directly. Without them, the default icon is shown
			// and a network request is sent with the user's token; the result comes back through
			// onAvatarLoaded or onAvatarFailed.
			if (userInfo.avatarData != null) // 图片已缓存，直接使用
			{
				userInfo.imgBmp = BitmapUtils
						.bytesToBitmap(userInfo.avatarData);
			} else // 先设置默认头像，发起头像请求
			{
				((NetworkManager) AppEngine.getInstance().getComponent(
						(byte) 11)).getUserInfo(userInfo.token,
						this);
				userInfo.imgBmp = BitmapUtils.getIconBitmap(context);
			}
			qqIcon.setImageBitmap(userInfo.imgBmp);
			qqIcon.setBackgroundResource(R.drawable.white);
		} else {
			// When the sid equals "00" no request is sent; only the default icon is shown.
			if (!"00".equals(AppEngine.getInstance().getSid())) {
				// 发起用户信息获取请求

				((NetworkManager) AppEngine.getInstance().getComponent(
						(byte) 11)).getUserInfo(AppEngine
						.getInstance().getSid(), this);
				Logger.debug("homePage start getuserinfo sid=",
						AppEngine.getInstance().getSid());
			}
			qqIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon));
			// 0xffffff has zero alpha, so this sets a fully transparent background.
			qqIcon.setBackgroundColor(0xffffff);
		}
	}

	@Override
	public void onError(byte reason) {

		Logger.debug("HomePage getuserinfo failed,sid=", AppEngine
				.getInstance().getSid());
	}

	@Override
	public void onAvatarFailed() {
		// Posts the field set by onUserInfo, so nothing is sent if that callback never ran.
		if (userInfo != null) {
			Message msg = Message.obtain();
			msg.obj = userInfo;
			msg.what = 1;
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onAvatarLoaded(UserInfo newuserInfo) {

		// Message code 2 makes the handler cache the loaded bitmap as bytes before saving.
		Message msg = Message.obtain();
		msg.obj = newuserInfo;
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	public void onUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
