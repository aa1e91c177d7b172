/*
 * Keeps the splash picture table's column names in one shared constant array, in a fixed order.
 */
package com.garbelix.flash.database;

public interface SplashPicColumns {

	/**
	 * Six column names: id first, then three time columns, url, and picture_content.
	 */
	public static final String[] columns = new String[] { "id", 
		"download_time", 
		
		"start_time", 
		
		"end_time", 
		
		"url", 

		"picture_content" };
}
