package com.garbelix.flash.cache;

/**
 * Turns the location data of the LBS client into the text handed to the flash player:
 * each byte as two lowercase hex digits.
 */
public final class LocationParser {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private LocationParser() {
	}

	public static String parse(byte[] data) {
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			builder.append(HEX[(data[i] >> 4) & 0x0f]);
			builder.append(HEX[data[i] & 0x0f]);
		}
		return builder.toString();
	}
}
