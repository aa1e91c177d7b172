/*
 * Turns the reply to the browser-download-URL request into exactly one call on an ErrorCallback.
 * It calls onUrl with the parsed URL, or onFailure when the request fails, the body is not JSON,
 * or no URL is found.
 */
package com.garbelix.flash.engine.config;

import com.garbelix.flash.cache.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class BrowserUrlCallback implements RequestCallback {
	
	private final ErrorCallback callback;
	final NetworkManager manager;
	
	BrowserUrlCallback(NetworkManager manager, ErrorCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			String url = JsonParser.parseQbUrl(json);
			Logger.debug("NetworkManager", "browser download url ="+url);
			
			// A null from JsonParser.parseQbUrl counts as failure, so the caller never receives a
			// null URL.
			if(url==null) {
				Logger.debug("NetworkManager", "browser download url = null!");
				callback.onFailure();
			} else {
				callback.onUrl(url);
			}
		} catch (JSONException e) {
			Logger.error("NetworkManager", "error[getBrowserDownloadUrl]: parse json failed,response="+resp);
			e.printStackTrace();
			callback.onFailure();
		}
	}

	@Override
	public void onFailure() {
		callback.onFailure();
	}

}
