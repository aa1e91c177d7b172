package com.garbelix.flash.cache;

import android.content.Context;

import java.io.InputStream;

public final class AssetUtils {
	/**
	 * Tries the path as given, then under "zh/". Returns null if the context is null or both opens
	 * fail. The caller closes the stream.
	 */
	public static InputStream openAssetStream(Context paramContext, String path) {
		InputStream stream = null;
		if (paramContext != null) {
			String localizedPath = "zh/" + path;
			try {
				stream = paramContext.getAssets().open(path);
			} catch (Exception localException) {
				try {
					stream = paramContext.getAssets().open(
							localizedPath);
				} catch (Exception localException1) {
				}
			}
		}
		return stream;
	}
}
