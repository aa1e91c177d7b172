/*
 * Holds the column names for game information rows in one shared constant array, with id first and
 * sIconSrcBmp last.
 */
package com.garbelix.flash.database;

public interface GameInfoColumns {

	public static final String[] columns = new String[] { 
		"id", "gameId", "type", "latest", "bbsUrl", "sIconSrc", 

		"singleUrl", "gameName", "starUrl", "score", "hot", "gameRate", 

		"totalComments", "isNetGame", "playUrl", "picUrl1", "commentUrl", 

		"subject", "detail", "picUrl4", "picUrl5", "size", "sIconSrcBmp" };

}
