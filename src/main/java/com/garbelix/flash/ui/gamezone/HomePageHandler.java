/*
 * Receives HomePage's avatar callbacks as messages and applies them on the handler's thread. Both
 * codes save the user through the page's table manager and redraw it through updateUser. Code 2
 * first turns the loaded bitmap into bytes, so the following updateUser finds avatarData and
 * decodes it instead of sending another request.
 */
package com.garbelix.flash.ui.gamezone;

import android.os.Handler;
import android.os.Message;

import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.model.UserInfo;

/**
 * 个人主页消息处理
 */
final class HomePageHandler extends Handler {

	/** 个人主页 */
	final HomePage owner;

	/**
	 * 一般构造函数
	 * 
	 * @param owner
	 *            个人主页
	 */
	HomePageHandler(HomePage owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		UserInfo userInfo = (UserInfo) msg.obj;
		switch (msg.what) {
		case 1:
			owner.userInfoManager.insertUserInfo(userInfo);
			owner.updateUser(userInfo);
			break;
		case 2:
			// 字节缓存化，存入数据库
			userInfo.avatarData = BitmapUtils
					.bitmapToBytes(userInfo.imgBmp);
			owner.userInfoManager.insertUserInfo(userInfo);
			owner.updateUser(userInfo);
			break;
		default:
			// Other message codes are ignored.
			break;
		}
	}
}
