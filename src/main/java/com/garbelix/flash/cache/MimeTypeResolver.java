/*
 * Maps a file extension to a MIME type by first checking a small local table, which holds only
 * "3gp", with the extension lowercased, and then asking the platform MimeTypeMap.
 */
package com.garbelix.flash.cache;

import android.webkit.MimeTypeMap;

import java.util.HashMap;

public final class MimeTypeResolver {
	private static MimeTypeResolver instance = null;
	private HashMap mimeMap = new HashMap();

	private MimeTypeResolver() {
	}

	/**
	 * Creates the single instance and fills its table on the first call.
	 */
	public static MimeTypeResolver getInstance() {
		if (instance == null) {
			instance = new MimeTypeResolver();
			instance.mimeMap.put("3gp", "video/3gpp");
		}
		return instance;
	}

	public final String getMimeType(String extension) {
		String mimeType = "";
		if (extension != null && extension.length() > 0) {
			mimeType = (String) mimeMap.get(extension.toLowerCase());
			if (mimeType != null) {
				return mimeType;
			}
		}	
		// Reached for null, empty or unlisted extensions; the platform lookup can return null.
		mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return mimeType;
	}
}
