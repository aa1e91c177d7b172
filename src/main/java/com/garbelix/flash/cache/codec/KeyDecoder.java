/*
 * Invalid Base64 input throws IllegalArgumentException from android.util.Base64.
 */
package com.garbelix.flash.cache.codec;

import android.util.Base64;

/**
 * Decodes the Base64 key the server sends in the "q-nkey" response header.
 */
public final class KeyDecoder {

	private KeyDecoder() {
	}

	public static byte[] decode(String value) {
		return Base64.decode(value, Base64.DEFAULT);
	}
}
