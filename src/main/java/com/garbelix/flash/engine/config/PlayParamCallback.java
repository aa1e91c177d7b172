/*
 * Decides what a play request returned. A JSON reply without a non-null "succ" field carries
 * launch data, parsed as Flash bundle info or, when "isH5Game" is present, as an H5 game
 * description. It is delivered with the game id and a flag saying which kind it is. A non-null
 * "succ" ends in error byte 3 and, unless the sid is "00", an account-failure report. Parse and
 * transport failures give bytes 1 and 2 and bump counter k4.
 */
package com.garbelix.flash.engine.config;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.TypeList;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayParamCallback implements RequestCallback {

	private final DataCallback callback;
	private final int gameId;
	final NetworkManager manager;
	
	PlayParamCallback(NetworkManager manager, DataCallback callback, int gameId) {
		this.manager = manager;
		this.callback = callback;
		this.gameId = gameId;
	}

	@Override
	public void onSuccess(String resp) {
		try {
			JSONObject json = new JSONObject(resp);
			
			if(json.isNull("succ")) {
				if(json.isNull("isH5Game")) {
					FlashInfo info = JsonParser.parseBundleInfo(json);
					Logger.debug("NetworkManager", "[play] flashInfo="+info);
					callback.onObject(gameId,info,true);
				} else {
					TypeList h5Info = JsonParser.parseH5Game(json);
					// parseH5Game receives only the JSON, so the id of this request is copied in
					// here.
					h5Info.gameId = gameId;
					Logger.debug("NetworkManager", "[play] h5Info="+h5Info);
					callback.onObject(gameId,h5Info,false);
				}
			} else {//meet succ,need relogin
				callback.onError(gameId, (byte) 3);
				
				String sid = AppEngine.getInstance().getSid();
				Logger.warn("NetworkManager", "warning: meet succ,sid="+sid);
				if(!"00".equals(sid)) {
					manager.reporter.reportInfo(8,"meet succ,relogin","0","AccountFailAction");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.error("NetworkManager", "error[getPlayParam]: parse json failed,response="+resp);
			manager.reporter.reportInfo(8,"malformed json in getPlayParam,json="+resp,"0","AccountFailAction");
			callback.onError(gameId, (byte) 1);
			
			StatisticsReporter.incrementCounter("k4");
		}
	}

	@Override
	public void onFailure() {
		callback.onError(gameId, (byte) 2);
		
		StatisticsReporter.incrementCounter("k4");
	}

}
