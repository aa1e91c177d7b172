/*
 * Stores game records and their icon bitmaps in the SQLite table game_info, reached through the
 * DatabaseManager passed to the constructor. createTable and upgradeTable build or migrate the
 * schema on a raw SQLiteDatabase, and upgradeTable keeps existing rows by copying shared columns
 * through a temporary table. insertGameInfo and insertIcon each act as an upsert keyed by gameId:
 * they first call exists, then update the matching rows or insert a new one. queryIcon reads back
 * the stored icon bytes for one gameId.
 */
package com.garbelix.flash.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.BitmapUtils;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.GameInfo;

/**
 * Table manager for game info.
 * 
 */
public final class GameInfoTableManager implements GameInfoColumns, TableManager {

	// Database manager, for access to local database.
	private DatabaseManager dbHelper;

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            : Database manager for access to local database
	 */
	public GameInfoTableManager(DatabaseManager helper) {
		// Every read and write of game data goes through this helper; createTable and upgradeTable
		// instead use the SQLiteDatabase they are handed.
		dbHelper = helper;
	}

	/***************************************************************************
	 * Implement TableManager interface.
	 **************************************************************************/

	/**
	 * Creating game_info table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.debug("DBHelper", "GameInfoTableManager createTable");
		// If execSQL throws, setTransactionSuccessful is skipped, endTransaction rolls back and
		// the exception reaches the caller. SQLite rejects CREATE TABLE on an existing name, which
		// is why upgradeTable calls this only when game_info is absent.
		db.beginTransaction();
		try {
			// This column list is repeated in both rebuild paths of upgradeTable, and all three
			// must stay identical. Every column except id and the icon blob is TEXT, so numeric
			// values such as gameId are stored as text.
			String sql = "CREATE TABLE game_info ("
					+ "id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, "
					+ "bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, "
					+ "score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, "
					+ "playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, "
					+ "picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upgrading game_info table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 * @param oldVersion
	 *            : Old version number of game_info table
	 * @param newVersion
	 *            : New version number of game_info table
	 * @return always false
	 */
	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("DBHelper", "GameInfoTableManager upgradeTable");

		// Empty or unreadable tables are rebuilt. Otherwise the columns listed in columns found in
		// the old table are copied through a temporary table.
		if (DatabaseManager.tableExists(db, "game_info")) {
			// One row is enough: it shows whether the table is empty, and the cursor's column set
			// reveals which columns the old schema has.
			String sqlQueryAll = "SELECT * FROM game_info LIMIT 1;";
			Cursor cursor = db.rawQuery(sqlQueryAll, null);
			try {
				if ((cursor == null) || !cursor.moveToNext()) { // Table empty. Recreate
					Logger.debug("GameInfoTableManager",
							"Drop old empty table and recreate new version of table.");
					Logger.debug("DBHelper", "GameInfoTableManagerrecreat table");
					db.beginTransaction();
					try {
						if (DatabaseManager.tableExists(db, "game_info")) {
							Logger.debug("GameInfoTableManager", "drop table");
							db.execSQL("DROP TABLE game_info;");
						}
						String sql = "CREATE TABLE game_info ("
								+ "id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, "
								+ "bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, "
								+ "score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, "
								+ "playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, "
								+ "picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);";
						db.execSQL(sql);
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						// The failure is only logged; because setTransactionSuccessful was not
						// reached, the drop is rolled back and the old empty table remains.
						Logger.debug("GameInfoTableManager",
								"Error while recreating table - " + e);
					} finally {
						db.endTransaction();
					}
				} else {
					// Builds a comma list of the names from columns that the old row has. For
					// example, if only gameId and type are present, this gives ",gameId,type",
					// which is trimmed below to "gameId,type".
					StringBuilder sb = new StringBuilder();
					for (String column : columns) {
						if (cursor.getColumnIndex(column) >= 0) {
							sb.append("," + column);
						}
					}
					// If none of those names exist in the old table, no migration runs and the
					// table is left unchanged.
					if (sb.length() > 0) {
						sb.delete(0, 1);
						db.beginTransaction();
						try {
							Logger.debug("GameInfoTableManager", "Import old data - begin");
							// Renaming first frees the name game_info for the new schema, while
							// the old rows stay readable as game_info_tmp until the copy is done.
							String sql = "ALTER TABLE game_info RENAME TO "
									+ "game_info_tmp;";
							db.execSQL(sql);
							sql = "CREATE TABLE "
									+ "game_info"
									+ " ("
									+ "id INTEGER PRIMARY KEY autoincrement, gameId TEXT, type TEXT, latest TEXT, "
									+ "bbsUrl TEXT, sIconSrc TEXT, singleUrl TEXT, gameName TEXT, starUrl TEXT, "
									+ "score TEXT, hot TEXT, gameRate TEXT, totalComments TEXT, isNetGame TEXT, "
									+ "playUrl TEXT, picUrl1 TEXT, commentUrl TEXT, subject TEXT, detail TEXT, "
									+ "picUrl4 TEXT, picUrl5 TEXT, size TEXT,sIconSrcBmp BLOB);";
							db.execSQL(sql);
							// Copies only the shared columns. Columns outside the list start as
							// NULL, and id is filled by autoincrement unless id is itself in the
							// list.
							sql = "INSERT INTO game_info (" + sb.toString() + ") "
									+ "SELECT " + sb.toString() + " FROM game_info"
									+ "_tmp;";
							db.execSQL(sql);
							sql = "DROP TABLE game_info_tmp;";
							db.execSQL(sql);
							Logger.debug("GameInfoTableManager", "Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							// A SQLException at any step rolls back the rename, create, copy and
							// drop together, leaving the original table in place; the error is
							// only logged.
							Logger.debug("GameInfoTableManager",
									"Error occurs while upgrading - " + e);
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

		// The result is false on every path, including a failed migration.
		return false;
	}

	// 插入数据
	public int insertGameInfo(GameInfo gameInfo) {
		Logger.debug("GameInfoTableManager", "insertGameInfo, id= " + gameInfo.gameId);
		// Negative ids are rejected with -1 before any database access.
		if (gameInfo.gameId < 0) {
			return -1;
		}

		// Existence is checked before the values are built; the check and the later write are
		// separate database calls.
		boolean isExist = exists(gameInfo.gameId);
		ContentValues values = new ContentValues();
		// Several model fields map to columns with other names: gameType to type, iconVisible to
		// latest, iconSrc to sIconSrc, and picUrlOne, picUrlFour and picUrlFive to picUrl1,
		// picUrl4 and picUrl5.
		values.put("gameId", gameInfo.gameId);
		values.put("type", gameInfo.gameType);
		values.put("latest", gameInfo.iconVisible);
		values.put("bbsUrl", gameInfo.bbsUrl);
		values.put("sIconSrc", gameInfo.iconSrc);
		values.put("singleUrl", gameInfo.singleUrl);
		values.put("gameName", gameInfo.gameName);
		values.put("starUrl", gameInfo.starUrl);
		values.put("score", gameInfo.score);
		values.put("hot", gameInfo.hot);
		values.put("gameRate", gameInfo.gameRate);
		values.put("totalComments", gameInfo.totalComments);
		values.put("isNetGame", gameInfo.isNetGame);
		values.put("playUrl", gameInfo.playUrl);
		values.put("picUrl1", gameInfo.picUrlOne);
		values.put("commentUrl", gameInfo.commentUrl);
		values.put("subject", gameInfo.subject);
		values.put("detail", gameInfo.detail);
		values.put("picUrl4", gameInfo.picUrlFour);
		values.put("picUrl5", gameInfo.picUrlFive);
		values.put("size", gameInfo.size);

		// With a null icon the blob column is left out of values, so an update does not touch a
		// stored icon and an insert leaves it unset.
		if (gameInfo.icon != null) {
			byte[] ic = BitmapUtils.bitmapToBytes(gameInfo.icon);
			values.put("sIconSrcBmp", ic);
		}
		if (isExist) {
			Logger.debug("GameInfoTableManager", "update DownloadInfo data = "
					+ gameInfo.gameId);
			// Rows are matched on gameId passed as a string argument; the result is whatever
			// dbHelper.update reports.
			return dbHelper.update("game_info", values, "gameId=?",
					new String[] { String.valueOf(gameInfo.gameId) });
		} else {
			Logger.debug("GameInfoTableManager", "insert DownloadInfo data = " + gameInfo.gameId);
			return dbHelper.insert("game_info", values);
		}

	}

	/**
	 * Stores only the icon blob for a game. An existing row keeps its other columns, while a new
	 * row gets just gameId and the icon. Returns -1 for a negative id or null bytes.
	 */
	public int insertIcon(int gameId, byte[] icon) {
		Logger.debug("GameInfoTableManager", "insert icon, id= " + gameId);
		if (gameId < 0 || icon == null) {
			return -1;
		}

		boolean isExist = exists(gameId);
		ContentValues values = new ContentValues();
		values.put("gameId", gameId);
		values.put("sIconSrcBmp", icon);

		if (isExist) {
			Logger.debug("GameInfoTableManager", "update icon, id = " + gameId);
			return dbHelper.update("game_info", values, "gameId=?",
					new String[] { String.valueOf(gameId) });
		} else {
			Logger.debug("GameInfoTableManager", "insert icon, id = " + gameId);
			return dbHelper.insert("game_info", values);
		}
	}

	/**
	 * Returns the blob from the first row matching gameId. It returns null when no row matches,
	 * when the column is NULL, or when the query fails.
	 */
	public byte[] queryIcon(int gameId) {
		Logger.debug("GameInfoTableManager", "query icon, id= " + gameId);
		Cursor cursor = dbHelper.query("game_info", new String[] { "sIconSrcBmp" },
				"gameId=?", new String[] { String.valueOf(gameId) });
		byte[] icon = null;
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				icon = cursor.getBlob(cursor.getColumnIndex("sIconSrcBmp"));
				if (icon != null) {
					Logger.debug("GameInfoTableManager", "icon.length " + icon.length);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Logger.debug("GameInfoTableManager", "icon = " + icon);
		return icon;
	}

	/**
	 * Returns true only when the helper returns a cursor with at least one matching row, and a
	 * null cursor counts as absent. All columns are selected, but only the row count is used.
	 */
	private boolean exists(int gameId) {
		Logger.debug("GameInfoTableManager", "queryInfo gameId = " + gameId);
		boolean isExist = true;
		Cursor cursor = dbHelper.query("game_info", null, "gameId=?",
				new String[] { String.valueOf(gameId) });
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				isExist = false;
			}
			cursor.close();
		} else {
			isExist = false;
		}
		return isExist;

	}

}
