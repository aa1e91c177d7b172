/*
 * Writes tagged messages to logcat, to an append-only file under /sdcard/GameZone, or to both. The
 * choice comes from a level read once in the static initializer from a switch file. Level 0 sends
 * messages to logcat only, 1 to the file only and 2 to both, while -1 matches no case and drops
 * everything. The file stream opens on the first file write and stays open for later calls.
 */
package com.garbelix.flash.cache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

public final class Logger {
	private static FileOutputStream fileStream = null;
	private static boolean configLoaded = false;
	/**
	 * The default 0 means logcat-only output when no switch file exists.
	 */
	private static byte level = 0;

	static {
		File configFile = new File("/sdcard/GameZone/log_switch.config");
		if (configFile.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			// configLoaded is set before parsing, so an unreadable or out-of-range first line
			// still keeps level 0 and blocks disable().
			level = 0;
			configLoaded = true;
			try {
				fr = new FileReader(configFile);
				br = new BufferedReader(fr);
				String levelStr = br.readLine();
				byte iLevel = Byte.parseByte(levelStr);
				// Only -1 through 2 are accepted; any other value leaves the level at 0.
				if (iLevel <= 2 && iLevel >= -1) {
					level = iLevel;
				}
			} catch (Exception e) {
				Log.w("Logger", "exception=" + e.getMessage());
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
						Log.w("Logger", "exception=" + e.getMessage());
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (Exception e) {
						Log.w("Logger", "exception=" + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Turns off all output, but only when no switch file was found, so the file's setting takes
	 * precedence.
	 */
	public static void disable() {
		if (!configLoaded) {
			level = -1;
		}
	}

	public static byte getLevel() {
		return level;
	}

	public static void debug(String className, String message) {
		log(className, message, (byte) 1, Logger.level);
	}

	public static void info(String className, String message) {
		log(className, message, (byte) 2, Logger.level);
	}

	public static void verbose(String className, String message) {
		log(className, message, (byte) 3, Logger.level);
	}

	public static void warn(String className, String message) {
		log(className, message, (byte) 4, Logger.level);
	}

	public static void error(String className, String message) {
		log(className, message, (byte) 5, Logger.level);
	}

	private static void log(String className, String message, byte logLevel, byte showLevel) {
		switch (showLevel) {
		case 0:
		case 2:
			switch (logLevel) {
			case 1:
				Log.d(className, message);
				break;
			case 2:
				Log.i(className, message);
				break;
			case 3:
				Log.v(className, message);
				break;
			case 4:
				Log.w(className, message);
				break;
			case 5:
				Log.e(className, message);
				break;
			}

			// Level 0 stops here, while level 2 falls through into the file-writing case.
			if (showLevel != 2) {
				return;
			}
		case 1:
			try {
				// The 2 MB size check runs only when the stream is opened, not on each write.
				if (fileStream == null) {
					File file = new File("/sdcard/GameZone/gamezone.log");
					if (file.exists()) {
						if (file.length() >= 1024l * 1024l * 2l) {
							// Start a fresh log once it reaches 2 MB
							file.delete();
							file.createNewFile();
						}
					} else {
						file.createNewFile();
					}

					fileStream = new FileOutputStream(file, true);
				}

				StringBuilder builder = new StringBuilder();
				// Each line is the timestamp, a tab, the tag, a tab, the message and a newline.
				builder.append(com.garbelix.flash.cache.Timestamps.now()).append(":\t");
				builder.append(className).append("\t");
				builder.append(message).append("\n");
				fileStream.write(builder.toString().getBytes(),
						0, builder.toString().getBytes().length);
			} catch (Exception e) {
				Log.w("Logger", e.getMessage());
			}
		}
	}
}
