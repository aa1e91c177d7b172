/*
 * Gives static access to one private SharedPreferences file named "flash_config", opened lazily
 * through the engine's context on first use. Getters fall back to fixed defaults: 0 for numbers,
 * true for booleans, and the caller's value for strings. Every setter commits at once and returns
 * whether the write succeeded.
 */
package com.garbelix.flash.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbelix.flash.engine.AppEngine;

public abstract class ConfigStore {
	/**
	 * Cached after the first getPrefs call, and shared by all readers and writers.
	 */
	private static SharedPreferences prefs = null; 
	
	/**
	 * Synchronized on the class so that concurrent first calls open the file only once; the engine
	 * context must exist by the time of the first call.
	 */
	private synchronized static SharedPreferences getPrefs() {
		if (prefs == null){
			prefs = AppEngine.getInstance().getContext().getSharedPreferences("flash_config", Context.MODE_PRIVATE);
		}
		return prefs;
	}
	
	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}
	
	public static int getInt(String key) {
		return getPrefs().getInt(key, 0);
	}
	
	public static long getLong(String key) {
		return getPrefs().getLong(key, 0l);
	}
	
	/**
	 * A missing key reads as true, not false.
	 */
	public static boolean getBoolean(String key) {
		return getPrefs().getBoolean(key, true);
	}
	
	public static boolean putInt(String key, int value) {
		return getPrefs().edit().putInt(key, value).commit();
	}
	
	public static boolean putString(String key, String value) {
		return getPrefs().edit().putString(key, value).commit();
	}
	
	public static boolean putLong(String key, long value) {
		return getPrefs().edit().putLong(key, value).commit();
	}
	
	public static boolean putBoolean(String key, Boolean value) {
		return getPrefs().edit().putBoolean(key, value).commit();
	}
	
}
