package com.garbelix.flash.database;

public interface ErrorLogColumns {

	/**
	 * Four error log column names. The DatabaseManager constructor registers no table manager for
	 * them.
	 */
	public static final String[] columns = new String[] { "error_id", "time",
			"env_code", "desc" };
}
