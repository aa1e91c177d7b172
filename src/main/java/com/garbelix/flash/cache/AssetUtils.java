/*
 * Opens an asset by its plain path and, if that open throws, retries under the "zh/" prefix;
 * returns null when both fail or the context is null.
 */
package com.garbelix.flash.cache;

import android.content.Context;

import java.io.InputStream;

public final class AssetUtils {
	public static InputStream openAssetStream(Context context, String path) {
		InputStream stream = null;
		if (context != null) {
			String localizedPath = "zh/" + path;
			try {
				stream = context.getAssets().open(path);
			} catch (Exception localException) {
				try {
					stream = context.getAssets().open(
							localizedPath);
				} catch (Exception localException1) {
				}
			}
		}
		return stream;
	}
}
