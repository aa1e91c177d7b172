/*
 * Parses the user-info reply and sorts it into outcomes. No user info gives error byte 1 and bumps
 * counter k2, a qq value of "0" gives error byte 3 plus a report, and otherwise the user is
 * delivered. Malformed JSON gives byte 1 with a report, and a failed request gives byte 2 with the
 * counter.
 */
package com.garbelix.flash.engine.config;

import android.graphics.Bitmap;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

final class UserInfoCallback implements RequestCallback {
	private final ActionCallback callback;
	private final String sid;
	final NetworkManager manager;
	
	UserInfoCallback(NetworkManager manager, ActionCallback callback, String sid) {
		this.manager = manager;
		this.callback = callback;
		this.sid = sid;
	}

	@Override
	public void onSuccess(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			
			UserInfo userInfo = JsonParser.parseUserInfo(json);
			
			Logger.debug("NetworkManager", "[play] userInfo="+userInfo);
			
			if(userInfo==null) {
				Logger.warn("NetworkManager", "[play] userInfo null!");
				
				callback.onError((byte) 1);
				
	    		StatisticsReporter.incrementCounter("k2");
			} else if("0".equals(userInfo.qq)){
				callback.onError((byte) 3);
				Logger.error("NetworkManager", "error: userInfo.qq=0");
				manager.reporter.reportInfo(8,"get qq=0","0","AccountFailAction");
			} else {
				// An empty avatar URL is replaced with a default image before delivery and
				// reported; a null imgurl is not replaced.
				if("".equals(userInfo.imgurl)) {
					userInfo.imgurl="http://img.example/browserflash/images/face_m.jpg";
					Logger.error("NetworkManager", "error: userInfo.imgurl=\"\"");
					manager.reporter.reportInfo(8,"get imgurl=\"\"","0","AccountFailAction");
				}
				// The token is the sid this request was made with, not one read from the reply.
				userInfo.token=sid;
				
				// The user is delivered before the avatar download starts; then either
				// onAvatarLoaded, with imgBmp set, or onAvatarFailed follows.
				callback.onUserInfo(userInfo);
				
				Bitmap bitmap = NetworkManager.loadBitmap(userInfo.imgurl);
				if(bitmap==null) {
					callback.onAvatarFailed();
				} else {
					userInfo.imgBmp = bitmap;
					callback.onAvatarLoaded(userInfo);
				}
			}
		} catch (JSONException e) {
			Logger.error("NetworkManager", "error[getUserInfo]: parse json failed,response="+resp);
			manager.reporter.reportInfo(8,"malformed json in getUserInfo,json="+resp,"0","AccountFailAction");
			e.printStackTrace();
			callback.onError((byte) 1);
		}
	}

	@Override
	public void onFailure() {
		callback.onError((byte) 2);
		
		StatisticsReporter.incrementCounter("k2");
	}

}
