/*
 * Static helpers that turn server JSON objects into the app's model objects. Almost every field is
 * read in its own try block, so a missing or mistyped key leaves only that field at its default
 * while the rest are still filled. Errors are printed and never rethrown. parseCategories hands
 * each array entry to parseCategory. parseBundleInfo copies every key into a Bundle, lets
 * AppEngine build the FlashInfo, and then supplies qua and guid when the bundle lacked them.
 */
package com.garbelix.flash.engine.config;

import MTT.PluginRspInfo;

import android.os.Bundle;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.model.ClassifyInfo;
import com.garbelix.flash.model.ConfigInfo;
import com.garbelix.flash.model.FlashInfo;
import com.garbelix.flash.model.GameInfo;
import com.garbelix.flash.model.H5BrowserInfo;
import com.garbelix.flash.model.NotificationInfo;
import com.garbelix.flash.model.TypeList;
import com.garbelix.flash.model.UserInfo;
import com.garbelix.flash.engine.AppEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser {

	/**
	 * Some JSON keys differ from the field names: "type" goes to gameType, "sIconSrc" to iconSrc,
	 * "latest" to iconVisible, and picUrl1/4/5 to picUrlOne/Four/Five. No picUrl2 or picUrl3 is
	 * read.
	 */
	public static GameInfo parseGameInfo(JSONObject json) {
		GameInfo info = new GameInfo();

		try {
			// The org.json getInt also accepts a numeric string, so "42" gives 42, while "abc"
			// throws and leaves gameId at its default.
			info.gameId = json.getInt("gameId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.bbsUrl = json.getString("bbsUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.commentUrl = json.getString("commentUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.detail = json.getString("detail");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.gameName = json.getString("gameName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.gameRate = json.getInt("gameRate");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.gameType = json.getString("type");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.hot = json.getString("hot");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.iconSrc = json.getString("sIconSrc");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.isNetGame = json.getString("isNetGame");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// getBoolean takes a JSON boolean or the strings "true"/"false" in any case; any other
			// value throws and iconVisible keeps its default.
			info.iconVisible = json.getBoolean("latest");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.picUrlFive = json.getString("picUrl5");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.picUrlFour = json.getString("picUrl4");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.picUrlOne = json.getString("picUrl1");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.playUrl = json.getString("playUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.score = json.getString("score");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.singleUrl = json.getString("singleUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.starUrl = json.getString("starUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.subject = json.getString("subject");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.totalComments = json.getString("totalComments");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			info.size = json.getString("size");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			info.isH5Game = json.getInt("isH5Game");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return info;
	}

	/**
	 * md5 and classify are read independently, so a missing md5 still yields a category list. An
	 * empty classify array leaves classifyList as ConfigInfo initialised it.
	 */
	public static ConfigInfo parseCategories(JSONObject json) {
		ConfigInfo info = new ConfigInfo();
		try {
			info.md5 = json.getString("md5");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONArray array = json.getJSONArray("classify");
			int size = array.length();
			if (size != 0) {
				List<ClassifyInfo> list = new ArrayList<ClassifyInfo>();
				// If getJSONObject fails on any entry, the loop aborts before the assignment
				// below, so the entries parsed so far are discarded and classifyList stays unset.
				for (int i = 0; i < size; i++)
					list.add(parseCategory(array.getJSONObject(i)));

				info.classifyList = list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return info;
	}

	private static ClassifyInfo parseCategory(JSONObject json) {
		ClassifyInfo info = new ClassifyInfo();
		try {
			info.title = json.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.subId = json.getString("subId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			info.picUrl = json.getString("picUrl");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Every value is stored in the Bundle as a string, and a key whose value getString rejects is
	 * skipped. The result may be null, and then it is returned without defaults.
	 */
	public static FlashInfo parseBundleInfo(JSONObject json) {
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				bundle.putString(key, json.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		FlashInfo flashInfo = AppEngine.getInstance().parseBundle(bundle);
		if (flashInfo != null) {
			// A qua or guid delivered in the JSON keeps priority over these fallbacks.
			if (flashInfo.qua == null)
				flashInfo.qua = AppInfo.getReportParams();
			// The guid comes from ConfigStore under "QB_GUID", with AppInfo.getGuid() passed as
			// the second argument.
			if (flashInfo.guid == null)
				flashInfo.guid = ConfigStore.getString("QB_GUID", AppInfo
						.getGuid());
		}
		return flashInfo;
	}

	/**
	 * Each of qq, imgurl and nickname is independent; a missing key leaves only that field unset.
	 */
	protected static UserInfo parseUserInfo(JSONObject json) {
		UserInfo userInfo = new UserInfo();
		try {
			userInfo.qq = json.getString("qq");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			userInfo.imgurl = json.getString("imgurl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			userInfo.nickname = json.getString("nickname");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public static TypeList parseH5Game(JSONObject json) {
		TypeList typeList = new TypeList();
		try {
			// Order matters here. A missing h5PlayUrl aborts before items is set, and a missing
			// h5BInfo leaves items as an empty list. A failure on fgDskIcon or gameName keeps the
			// entries already added but leaves deskIconFlag and gameName unset.
			typeList.playUrl = json.getString("h5PlayUrl");
			typeList.items = new ArrayList();
			JSONArray arr = json.getJSONArray("h5BInfo");
			for (int x = 0; x < arr.length(); x++)
				try {
					// An entry must carry all four keys with the right types to be kept. A bad
					// entry is skipped and the loop continues with the next one.
					H5BrowserInfo info = new H5BrowserInfo(arr.getJSONObject(x)
							.getInt("bType"), arr.getJSONObject(x).getInt(
							"bVer"), arr.getJSONObject(x).getString("bMttUrl"),
							arr.getJSONObject(x).getString("bQbxUrl"));
					typeList.items.add(info);
				} catch (JSONException e) {
					// malformed browser entries are skipped
				}
			typeList.deskIconFlag = json.getInt("fgDskIcon");
			typeList.gameName = json.getString("gameName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return typeList;
	}

	/**
	 * A missing or non-numeric interval returns 0, so callers cannot tell that case from an
	 * explicit 0.
	 */
	public static long parseInterval(JSONObject json) {
		long interval = 0;
		try {
			interval = json.getLong("interval");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return interval;
	}

	/**
	 * Returns null when qbUrl is absent or cannot be read as a string.
	 */
	public static String parseQbUrl(JSONObject json) {
		String qbUrl = null;
		try {
			qbUrl = json.getString("qbUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return qbUrl;
	}

	/**
	 * Returns null when openUrl is absent or cannot be read as a string.
	 */
	public static String parseOpenUrl(JSONObject json) {
		String openUrl = null;
		try {
			openUrl = json.getString("openUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return openUrl;
	}

	public static NotificationInfo parseMessage(JSONObject json) {
		NotificationInfo message = new NotificationInfo();
		try {
			message.msgId = json.getInt("msgId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			message.issueTime = json.getLong("issueTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			message.msgType = json.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			message.msgText = json.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// gameId and gameType are read only for type 2. A message whose type is missing or any
		// other value leaves them at their defaults.
		if (message.msgType == 2) {
			try {
				message.gameId = json.getInt("gameId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				message.gameType = json.getInt("gameType");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return message;
	}

	/**
	 * The JSON keys here are capitalised ("PluginName", "Md5" and so on). Each setter is called
	 * only when its key reads without error.
	 */
	public static PluginRspInfo parsePluginInfo(JSONObject json) {
		PluginRspInfo pluginInfo = new PluginRspInfo();
		try {
			pluginInfo.setSPluginName(json.getString("PluginName"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setSVersion(json.getString("Version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setIFileSize(json.getLong("FileSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setSDownLoadUrl(json.getString("DownloadUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setSDescription(json.getString("Description"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setSTips(json.getString("Tip"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			pluginInfo.setmMD5(json.getString("Md5"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// Unlike the fields above, this one catches Exception, so any failure while reading or
			// setting ForceUpdate is also only printed.
			pluginInfo.setForceUpdate(json.getInt("ForceUpdate"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pluginInfo;
	}
}
