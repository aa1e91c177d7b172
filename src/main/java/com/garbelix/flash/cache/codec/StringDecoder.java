/*
 * A '+' becomes a space and %XX sequences are read as UTF-8 bytes, so "a%20b+c" gives "a b c". A
 * malformed escape throws IllegalArgumentException.
 */
package com.garbelix.flash.cache.codec;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Decodes percent-encoded (UTF-8) text such as the filename of a Content-Disposition header.
 */
public final class StringDecoder {

	private StringDecoder() {
	}

	public static String decode(String value) throws UnsupportedEncodingException {
		return URLDecoder.decode(value, "utf-8");
	}
}
