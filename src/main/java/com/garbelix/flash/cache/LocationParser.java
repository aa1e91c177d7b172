/*
 * The bytes are decoded as UTF-8; invalid sequences become replacement characters instead of
 * throwing.
 */
package com.garbelix.flash.cache;

import java.nio.charset.StandardCharsets;

/**
 * Turns the location data of the LBS client into the text handed to the flash player: the
 * data is the location as UTF-8 text.
 */
public final class LocationParser {

	private LocationParser() {
	}

	public static String parse(byte[] data) {
		return new String(data, StandardCharsets.UTF_8);
	}
}
