/*
 * Loads the category configuration (an md5 plus title/subId pairs). It reads a saved JSON file
 * from the app's files directory, or a properties file in the assets when no saved file exists. It
 * also builds the query string for a check-update URL. buildQueryParam returns "&key=value"
 * fragments, which are appended to a base URL that already has its "?".
 */
package com.garbelix.flash.engine.config;

import android.os.Build;
import android.text.TextUtils;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.ClassifyInfo;
import com.garbelix.flash.model.ConfigInfo;
import com.garbelix.flash.engine.AppEngine;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkConfig {

	protected NetworkConfig() {
	}

	// Reads the saved config file, or the bundled assets copy when none is saved.
	protected final ConfigInfo loadConfig() {
		InputStream in = null;
		FileInputStream fis = null;
		// Stays an empty ConfigInfo when an IOException occurs, for example when neither the saved
		// file nor the assets copy can be opened.
		ConfigInfo configInfo = new ConfigInfo();
		try {
			File file = new File(AppEngine.getInstance().getContext()
					.getFilesDir(), "network.ini");
			if (!file.exists()) {
				in = AppEngine.getInstance().getContext().getResources()
						.getAssets().open("network.ini");
				Properties prop = new Properties();
				prop.load(in);

				String md5 = prop.getProperty("md5");
				// Properties.load(InputStream) decodes bytes as ISO 8859-1. Turning the value back
				// into ISO 8859-1 bytes and decoding them as UTF-8 recovers titles written as raw
				// UTF-8 in the file.
				byte bs[] = prop.getProperty("classifytitle").getBytes(
						"ISO8859-1");
				// Titles and subIds are paired by index, and the count comes from titles. For
				// example, "A,B" with "1,2" gives {A,1} and {B,2}. picUrl is not set on this path.
				String titles[] = new String(bs, "UTF-8").split(",");
				String subids[] = prop.getProperty("classifysubid").split(",");
				int size = titles.length;
				configInfo.md5 = md5;
				List<ClassifyInfo> list = new ArrayList<ClassifyInfo>(size);
				for (int x = 0; x < size; x++) {
					ClassifyInfo ci = new ClassifyInfo();
					ci.title = titles[x];
					ci.subId = subids[x];
					list.add(ci);
				}

				configInfo.classifyList = list;
			} else {

				fis = new FileInputStream(file);

				byte[] bts = new byte[512];
				// Bytes are gathered first and decoded once, so a character split between two reads
				// stays whole.
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				int length = 0;
				while ((length = fis.read(bts)) != -1) {
					sb.write(bts, 0, length);
				}
				try {
					configInfo = JsonParser.parseCategories(new JSONObject(sb
							.toString("UTF-8")));
				} catch (JSONException e) {
					e.printStackTrace();
					// a corrupt saved file is dropped and the assets copy used instead
					file.delete();
					// Once the file is gone, the recursive call takes the assets branch above.
					configInfo = loadConfig();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed whichever branch ran; the one that was never opened is null,
			// and closeQuietly skips it.
			closeQuietly(fis);
			closeQuietly(in);
		}
		return configInfo;
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * buildQueryParam("iType", "7") gives "&iType=7". A null or empty key or value gives "", so
	 * that parameter is simply dropped. The value is not encoded here.
	 */
	public static String buildQueryParam(String key, String value) {
		String param = "";
		if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
			param = (new StringBuilder(String.valueOf(param))).append(
					"&" + key + "=" + value).toString();
		}
		return param;
	}

	public static String buildParam(String key, String value) {
		return buildQueryParam(key, value);
	}

	/**
	 * Parameters are appended in a fixed order. An empty version or sid drops just that parameter.
	 */
	protected static String buildCheckUpdateUrl() {
		String url = "http://games.example/ajax?g_ut=3";
		url = (new StringBuilder(String.valueOf(url))).append(
				buildQueryParam("iAjaxType", "39")).toString();
		url = (new StringBuilder(String.valueOf(url))).append(
				buildQueryParam("iType", "7")).toString();
		url = (new StringBuilder(String.valueOf(url))).append(
				buildQueryParam("channel", "500")).toString();
		url = (new StringBuilder(String.valueOf(url))).append(
				buildQueryParam("version", AppInfo.getAppVersion())).toString();
		url = (new StringBuilder(String.valueOf(url))).append(
				buildQueryParam("sid", AppEngine.getInstance().getSid()))
				.toString();
		// If encoding fails, model and version_incremental are left out and the URL built so far
		// is still returned.
		try {
			url = (new StringBuilder(String.valueOf(url)))
					.append(buildQueryParam("model", URLEncoder.encode(
							Build.MODEL, "UTF-8"))).toString();
			url = (new StringBuilder(String.valueOf(url)))
					.append(buildQueryParam("version_incremental", URLEncoder
							.encode(Build.VERSION.INCREMENTAL, "UTF-8")))
					.toString();
			Logger.debug("NetworkConfig", "[CheckUpdate] url=" + url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
