/*
 * Holds the column names for download records in one constant array, from id through imttsapi.
 */
package com.garbelix.flash.database;

public interface DownloadColumns {

	public static final String[] columns = new String[] { "id", "gameId",
			"flashurl", "imtt", "imtts", "newlist", "mainver", "cookie",
			"flashvars", "playURL", "url", "filename", "totalsize",
			"downloadsize", "status", "gamename", "gameiconurl", "icon",
			"minver", "imttsapi" };
}
