/*
 * Computes a file's MD5 as lowercase hex. It reads the whole file into memory and digests it in
 * one call. A missing file yields an empty string without any report, while read or digest-setup
 * failures are sent to the statistics component and also yield an empty string.
 */
package com.garbelix.flash.cache;

import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;

public final class FileMd5 {
	public static String md5(File file) {
		if (file.exists()) {
			byte[] fileBytes;
			MessageDigest md;
			try {
				FileInputStream fileInput = new FileInputStream(file);
				// The array is sized from the length at open time, and each chunk of up to 1024
				// bytes is copied in at offset i.
				int len = (int) file.length();
				byte[] buffer = new byte[1024];
				fileBytes = new byte[len];

				int i = 0;
				while (true) {
					int readLen = fileInput.read(buffer);
					if (-1 == readLen) {
						break;
					}
					System.arraycopy(buffer, 0, fileBytes, i, readLen);
					i += readLen;
				}
				fileInput.close();
				md = MessageDigest.getInstance("MD5");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reportError(e.toString());
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				reportError(e.toString());
				return "";
			} catch (Exception e) {
				e.printStackTrace();
				reportError(e.toString());
				return "";
			}

			byte[] digestBytes = md.digest(fileBytes);
			StringBuffer output = new StringBuffer();
			for (int i = 0; i < digestBytes.length; i++) {
				// Masking turns a signed byte into 0..255, and values below 16 get a leading zero
				// so that each byte is two hex digits, e.g. 10 becomes "0a"; a full digest gives
				// 32 characters.
				int number = digestBytes[i] & 0xff;
				if (number < 16) {
					output.append("0");
				}
				output.append(Integer.toHexString(number));
			}
			return output.toString();
		} else {
			return "";
		}
	}
	
	private static void reportError(String errorStack) {
		// Component id 1 is cast to the reporter, and empty messages are not sent.
		StatisticsReporter reporter = (StatisticsReporter) AppEngine.getInstance().getComponent((byte) 1);
		if (!errorStack.equals("")) {
			reporter.reportInfo(6, errorStack);
		}
	}
}
