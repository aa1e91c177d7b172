/*
 * Shares the statistics_info column names as one constant array, with error_id first.
 */
package com.garbelix.flash.database;

public interface StatisticsInfoColumns {

	/**
	 * Four column names of the statistics_info table.
	 */
	public static final String[] columns = new String[] { "error_id", "time",
			"env_code", "desc" };
}
