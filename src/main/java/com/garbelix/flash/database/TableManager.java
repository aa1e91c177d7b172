package com.garbelix.flash.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table manager interface. All instances of table manager has this interface.
 * 
 */
public interface TableManager {

	/**
	 * Abstract method for creating table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 */
	void createTable(SQLiteDatabase db);

	/**
	 * Abstract method for upgrading table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 * @param oldVersion
	 *            : Old version number of table
	 * @param newVersion
	 *            : New version number of table
	 */
	boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);

}
