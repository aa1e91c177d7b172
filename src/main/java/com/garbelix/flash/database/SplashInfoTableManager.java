package com.garbelix.flash.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.Marker;

/**
 * Table manager for splash pictures.
 * 
 */
public final class SplashInfoTableManager implements SplashPicColumns, TableManager {

	// Database manager, for access to local database.
	private DatabaseManager dbHelper;

	private Marker cachedInfo = null;

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            : Database manager for access to local database
	 */
	public SplashInfoTableManager(DatabaseManager helper) {
		dbHelper = helper;
	}

	/***************************************************************************
	 * Implement TableManager interface.
	 **************************************************************************/

	/**
	 * Creating splash_pic table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.debug("DBHelper", "SplashInfoTableManager createTable");
		db.beginTransaction();
		try {
			// Times are declared long and url TEXT, next to an autoincrement id and the picture
			// BLOB.
			String sql = "CREATE TABLE splash_pic ("
					+ "id INTEGER PRIMARY KEY autoincrement, " + "download_time long, "
					+ "start_time long, " + "end_time long, " + "url TEXT, "
					+ "picture_content BLOB);";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upgrading splash_pic table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 * @param oldVersion
	 *            : Old version number of splash_pic table
	 * @param newVersion
	 *            : New version number of splash_pic table
	 * @return always false
	 */
	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("DBHelper", "SplashInfoTableManager upgradeTable");

		// A missing table is created. An empty one, or a null cursor, is dropped and rebuilt.
		// Otherwise the columns listed in columns present in the old table are copied across.
		if (DatabaseManager.tableExists(db, "splash_pic")) {
			String sqlQueryAll = "SELECT * FROM splash_pic LIMIT 1;";
			Cursor cursor = db.rawQuery(sqlQueryAll, null);
			try {
				if ((cursor == null) || !cursor.moveToNext()) { // Table empty. Recreate
					Logger.debug("SplashInfoTableManager",
							"Drop old empty table and recreate new version of table.");
					Logger.debug("DBHelper", "SplashInfoTableManagerrecreat table");
					db.beginTransaction();
					try {
						if (DatabaseManager.tableExists(db, "splash_pic")) {
							Logger.debug("SplashInfoTableManager", "drop table");
							db.execSQL("DROP TABLE splash_pic;");
						}
						String sql = "CREATE TABLE splash_pic ("
								+ "id INTEGER PRIMARY KEY autoincrement, "
								+ "download_time long, " + "start_time long, "
								+ "end_time long, " + "url TEXT, " + "picture_content BLOB);";
						db.execSQL(sql);
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						Logger.debug("SplashInfoTableManager", "Error while recreating table - "
								+ e);
					} finally {
						db.endTransaction();
					}
				} else {
					StringBuilder sb = new StringBuilder();
					for (String column : columns) {
						if (cursor.getColumnIndex(column) >= 0) {
							sb.append("," + column);
						}
					}
					// Example: ",url,start_time" becomes "url,start_time". With no matching
					// column, the old table is left untouched.
					if (sb.length() > 0) {
						sb.delete(0, 1);
						db.beginTransaction();
						try {
							Logger.debug("SplashInfoTableManager", "Import old data - begin");
							// The rename must come first so the new table can take the name. A
							// failure at any step rolls back to the old table and is only logged.
							String sql = "ALTER TABLE splash_pic RENAME TO "
									+ "splash_pic_tmp;";
							db.execSQL(sql);
							sql = "CREATE TABLE splash_pic ("
									+ "id INTEGER PRIMARY KEY autoincrement, "
									+ "download_time long, " + "start_time long, "
									+ "end_time long, " + "url TEXT, " + "picture_content BLOB);";
							db.execSQL(sql);
							sql = "INSERT INTO splash_pic (" + sb.toString()
									+ ") " + "SELECT " + sb.toString() + " FROM "
									+ "splash_pic_tmp;";
							db.execSQL(sql);
							sql = "DROP TABLE splash_pic_tmp;";
							db.execSQL(sql);
							Logger.debug("SplashInfoTableManager", "Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							Logger.debug("SplashInfoTableManager", "Error occurs while upgrading - "
									+ e);
						} finally {
							db.endTransaction();
						}
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			createTable(db);
		}

		// Always false, whether the table was created, rebuilt or copied, or the step failed.
		return false;
	}
}
