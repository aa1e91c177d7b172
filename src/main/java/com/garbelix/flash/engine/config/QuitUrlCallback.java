/*
 * Parses the quit-URL reply and passes a found URL to the StringCallback; a null callback is
 * allowed. A missing URL, malformed JSON and a failed request are only logged or ignored, so the
 * caller gets no call at all in those cases.
 */
package com.garbelix.flash.engine.config;

import com.garbelix.flash.cache.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class QuitUrlCallback implements RequestCallback {

	private final StringCallback callback;
	final NetworkManager manager;
	
	QuitUrlCallback(NetworkManager manager, StringCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			String url = JsonParser.parseOpenUrl(json);
			Logger.debug("NetworkManager", "open url when quit ="+url);
			
			if(url==null) {
				Logger.debug("NetworkManager", "browser download url = null!");
			} else {
				if(callback!=null) {
					callback.onString(url);
				}
			}
		} catch (JSONException e) {
			Logger.error("NetworkManager", "error[getBrowserDownloadUrl]: parse json failed,response="+resp);
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure() {
		// nothing to do on failure
	}

}
