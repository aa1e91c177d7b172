/*
 * String helpers that test for a null or whitespace-only string and format a byte count with a
 * binary unit.
 */
package com.garbelix.flash.cache;

public final class StringUtils {

	public static boolean isBlank(String target) {
		return target == null || "".equals(target.trim());
	}

	/**
	 * Negative sizes give the unknown text, and counts below 1024 are printed as whole bytes.
	 * Larger counts are divided by the largest power of 1024 that fits and shown with two
	 * decimals, e.g. 1536 becomes "1.50K".
	 */
	public static String formatSize(long size) {
		float tmpSize = (float) size;

		if (size < 0) {
			return "未知";
		} else if (tmpSize < 1024) {
			return String.format("%dB", (int) tmpSize);
		} else if (tmpSize < 1024 * 1024) {
			tmpSize = tmpSize / 1024;
			return String.format("%.2fK", tmpSize);
		} else if (tmpSize < 1024 * 1024 * 1024) {
			tmpSize = tmpSize / (1024 * 1024);
			return String.format("%.2fM", tmpSize);
		} else {
			tmpSize = tmpSize / (1024 * 1024 * 1024);
			return String.format("%.2fG", tmpSize);
		}
	}

}
