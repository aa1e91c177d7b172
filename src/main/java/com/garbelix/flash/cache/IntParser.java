/*
 * Parses decimal text leniently: surrounding whitespace is trimmed, and any failure is logged and
 * returned as 0.
 */
package com.garbelix.flash.cache;

/**
 * Decimal number parsing for digit groups taken out of file names and HTTP headers.
 * Text that is not a decimal number gives 0.
 */
public final class IntParser {

	private IntParser() {
	}

	public static int parse(String value) {
		// null, "", "4x" and out-of-range text such as "3000000000" all give 0 here, although
		// parseLong accepts that last value. A real "0" cannot be told apart from a failure.
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			Logger.warn("IntParser", "[parse] value=" + value);
			return 0;
		}
	}

	public static long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			Logger.warn("IntParser", "[parseLong] value=" + value);
			return 0L;
		}
	}
}
