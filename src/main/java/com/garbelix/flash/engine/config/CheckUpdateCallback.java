/*
 * Maps the update-check reply onto PluginCallback. A non-empty body other than the literal "{ }"
 * is parsed into a PluginRspInfo and passed to onReply, and the literal "{ }" means onUpToDate. An
 * empty body, a parse error or a failed request all end in onFailure. Parse errors and failed
 * requests are also reported through the manager's StatisticsReporter.
 */
package com.garbelix.flash.engine.config;

import MTT.PluginRspInfo;

import com.garbelix.flash.cache.Logger;

import org.json.JSONException;
import org.json.JSONObject;

final class CheckUpdateCallback implements RequestCallback {

	private final PluginCallback callback;
	final NetworkManager manager;
	
	CheckUpdateCallback(NetworkManager manager, PluginCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onSuccess(String resp) {
		Logger.debug("NetworkManager", "response = " + resp+ "!!!!!!!!!!!!!!!!!!!!!!");
		PluginRspInfo configInfo = null;
		try {
			if (resp != null && !resp.equals(""))// 需要更新
			{
                // The match is exact, so "{}" without the space is not treated as up to date and
                // goes to the parser instead.
                if (!resp.equals("{ }"))
                {
                    JSONObject json = new JSONObject(resp);
                    configInfo = JsonParser.parsePluginInfo(json);
                    callback.onReply(configInfo);
                }
                else
                {
                   callback.onUpToDate();
                }
			} else // 直接玩
			{
				
				callback.onFailure();
			}
		} catch (JSONException e) {
			manager.reporter.reportInfo(10,"check update json error = " +resp);
			e.printStackTrace();
			callback.onFailure();
		}
	}

	@Override
	public void onFailure() {
		// 直接玩
		callback.onFailure();
		manager.reporter.reportInfo(10,"check update info timeout ");
		Logger.debug("NetworkManager", "get getCheckUpdateInfo failed");
	}

}
