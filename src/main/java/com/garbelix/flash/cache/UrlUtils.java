/*
 * Provides URL helpers for downloads. normalizeUrl makes sure a URL has a path, and isHttps checks
 * the scheme. getFileName picks a file name from a Content-Disposition header through
 * parseDispositionName or, failing that, from the URL itself. getPrivateCachePath turns a key into
 * a local cache path.
 */
package com.garbelix.flash.cache;

import android.net.Uri;
import android.text.TextUtils;

import com.garbelix.flash.cache.codec.StringDecoder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {
	private static Pattern fileNotationPattern = Pattern.compile(
			"(.+)(\\.)(.+)[^\\w]*(.*)", Pattern.CASE_INSENSITIVE);

	private static Pattern localhostPattern = Pattern.compile(
			"(.+)localhost(:)?(\\d)*/(.+)(\\.)(.+)", Pattern.CASE_INSENSITIVE);

	private static Pattern mttPattern = Pattern.compile(
			"mtt://(.+)", Pattern.CASE_INSENSITIVE);

	/**
	 * Matches four dot-separated groups of one to three digits, optionally followed by a port of
	 * up to four digits and a path.
	 */
	private static Pattern ipPattern = Pattern.compile(
			"(\\d){1,3}\\.(\\d){1,3}\\.(\\d){1,3}\\.(\\d){1,3}(:\\d{1,4})?(/(.*))?",
			Pattern.CASE_INSENSITIVE);

	/**
	 * When the URL has no path, a "/" is inserted before a leading query, or appended when there
	 * is neither a path nor a query; malformed input throws MalformedURLException.
	 */
	public static URL normalizeUrl(String url) throws MalformedURLException {
		URL destUrl = new URL(url);
		if (destUrl.getPath() == null || "".equals(destUrl.getPath())) {
			if (destUrl.getFile() != null && destUrl.getFile().startsWith("?")) {
				int i = url.indexOf('?');
				if (i != -1) {
					url = new StringBuilder().append(url.substring(0, i))
							.append("/").append(url.substring(i)).toString();
					destUrl = new URL(url);
				}
			}
			if (destUrl.getFile() == null || "".equals(destUrl.getFile())) {
				url = new StringBuilder().append(url).append("/").toString();
				destUrl = new URL(url);
			}
		}
		return destUrl;
	}

	public static boolean isHttps(String url) {
		// A length above 7 guarantees the eight characters that the prefix check reads.
		return (url != null && url.length() > 7) ? url.substring(0, 8)
				.equalsIgnoreCase("https://") : false;
	}

	public static final String getFileName(String url, String contentDisposition) {
		String filename = null;
		String extension = null;
		// Try the content disposition first
		if (filename == null && contentDisposition != null) {
			filename = parseDispositionName(contentDisposition);
			if (filename != null) {
				// Any directory part before the last slash is dropped, e.g. dir/game.swf gives
				// game.swf.
				int index = filename.lastIndexOf('/') + 1;
				if (index > 0) {
					filename = filename.substring(index);
				}
			}
		}
		// If we still have nothing at this point, try the URL
		if (filename == null) {
			// Uri.decode turns percent escapes back into characters before the name is taken.
			String decodedUrl = Uri.decode(url);
			if (decodedUrl != null) {
				int queryIndex = decodedUrl.indexOf('?');
				// If there is a query string strip it
				if (queryIndex > 0) {
					decodedUrl = decodedUrl.substring(0, queryIndex);
				}
				// A URL ending in '/' yields no name here and falls through to the generic name.
				if (!decodedUrl.endsWith("/")) {
					int index = decodedUrl.lastIndexOf('/') + 1;
					if (index > 0) {
						filename = decodedUrl.substring(index);
					}
				}
			}
		}

		// Finally, if couldn't get filename from URI, get a generic filename
		if (filename == null) {
			filename = "downloadfile";
		}
		int dotIndex = filename.lastIndexOf('.');
		String mimeType = null;
		if (dotIndex < 0) {
			if (!TextUtils.isEmpty(mimeType)) {
				extension = ".bin";
			}
		} else {
			extension = filename.substring(dotIndex);
			filename = filename.substring(0, dotIndex);
		}
		
		if (extension != null) {
			filename += extension;
		}

		return filename;
	}
	
	/**
	 * Returns null when the header has no match. Otherwise it returns the captured name, rebuilt
	 * as bytes and decoded, or the raw capture when decoding throws.
	 */
	private static String parseDispositionName(String contentDisposition) {
		try {
			Matcher m = contentDispositionPattern.matcher(contentDisposition);
			if (m.find()) {
				String name = m.group(1);
				// Reinterpret the header's raw characters as UTF-8 bytes
				char[] chars = name.toCharArray();
				byte[] bytes = new byte[chars.length];
				for (int i = 0; i < bytes.length; i++) {
					// Characters above 0xFF lose their high bits in this cast.
					bytes[i] = (byte) chars[i];
				}

				try {
					return StringDecoder.decode(new String(bytes, "utf-8"));
				} catch (Exception e) {
				}

				return name;
			}
		} catch (IllegalStateException ex) {
			// This function is defined as returning null when it can't parse the header
		}
		return null;
	}
	
	/**
	 * Extracts the file name from a Content-Disposition header value.
	 */
	private static final Pattern contentDispositionPattern =
		Pattern.compile("\\w+;\\s*filename\\s*=\\s*[\"']?([^\"']*)[\"']?");
	
	// Local save path for a downloaded private cache entry
	public static String getPrivateCachePath(String fKey) {
		// A null or empty key gives null. Keys starting with "http" are named by their hash code
		// plus ".swf", and the hash code can be negative. Other keys become the file name with ":"
		// and "/" replaced by "_", e.g. "a:b/c" becomes "a_b_c".
		String path = null;
		if(TextUtils.isEmpty(fKey)){
			return path;
		}
		if(fKey.startsWith("http")){
			path = "/sdcard/GameZone/flash/download/private/" + String.valueOf(fKey.hashCode()) + ".swf";
		}else{
			path = "/sdcard/GameZone/flash/download/private/" + fKey.replaceAll(":", "_").replaceAll("/", "_");
		}
		return path;
	}
	
}
