/*
 * Stores one row per game in the SQLite "download" table, which holds both download progress (URL,
 * file path, sizes, status) and launch data (manifest strings, name, icon blob), all keyed by a
 * numeric gameId. Every write method first checks the id with isValidGameId, then uses
 * hasDownloadRecord to choose between update and insert. Because saveDownloadInfo, saveFlashInfo
 * and updateDownloadProgress each write a different column set, a row is filled in step by step as
 * these calls arrive. Reads rebuild a FileInfo, a FlashInfo (through AppEngine.parseBundle), a
 * Bitmap or a percentage from that row. createTable and upgradeTable build or migrate the schema.
 */
package com.garbelix.flash.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.garbelix.flash.AppInfo;
import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.model.FileInfo;
import com.garbelix.flash.model.FlashInfo;

import java.io.File;

public final class DownloadTableManager implements DownloadColumns, TableManager {
	/**
	 * Helper through which every query, insert and update outside createTable and upgradeTable
	 * goes.
	 */
	private DatabaseManager dbHelper;

	protected DownloadTableManager(DatabaseManager helper) {
		dbHelper = helper;
	}

	@Override
	public final void createTable(SQLiteDatabase db) {
		Logger.debug("DBHelper", "DownloadTableManager createTable");
		// The table and its index are created in one transaction, so either both exist afterwards
		// or neither does.
		db.beginTransaction();
		try {
			String sql = "CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, "
					+ "gameId TEXT, flashurl TEXT, imtt TEXT, imtts TEXT, newlist TEXT, mainver TEXT, "
					+ "cookie TEXT, flashvars TEXT, playURL TEXT, url TEXT, filename TEXT, "
					+ "totalsize LONG, downloadsize LONG, status BYTE, gamename TEXT, gameiconurl TEXT, "
					+ "icon BLOB,minver TEXT,imttsapi TEXT);";
			db.execSQL(sql);
			db.execSQL("CREATE INDEX url_fileName_index on download (url, filename);");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public final boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("DBHelper", "DownloadTableManager upgradeTable");
		// There are three paths: a table with rows is rebuilt and its shared columns copied over,
		// an empty table is dropped and recreated, and a missing table is simply created.
		if (DatabaseManager.tableExists(db, "download")) {
			String dataSql = "SELECT * FROM download LIMIT 1;";
			Cursor c = db.rawQuery(dataSql, null);
			try {
				// Data exists
				if (c != null && c.moveToNext()) {
					// Collect the known columns present in the old table
					StringBuilder columnsBuilder = new StringBuilder();
					// Only names from columns that the old table actually has are kept, so the
					// INSERT ... SELECT below never names a column missing from download_tmp.
					for (String column : columns) {
						if (c.getColumnIndex(column) >= 0) {
							columnsBuilder.append(",").append(column);
						}
					}

					// If the old table shares no known column, nothing is rebuilt and the old
					// table stays as it is.
					if (columnsBuilder.length() <= 0) {
						return false;
					}

					// Removes the leading comma, for example ",gameId,url" becomes "gameId,url".
					columnsBuilder.delete(0, 1);

					db.beginTransaction();
					try {
						// Import old-version data
						Logger.debug("DownloadTableManager", "Import old data - begin");
						// The index keeps its name after the rename below, so it is dropped first;
						// otherwise creating url_fileName_index on the new table would fail
						// because the name is taken.
						db.execSQL("DROP INDEX url_fileName_index;");
						db.execSQL("ALTER TABLE download RENAME TO download_tmp;");
						db.execSQL("CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, "
								+ "gameId TEXT, flashurl TEXT, imtt TEXT, imtts TEXT, newlist TEXT, mainver TEXT, "
								+ "cookie TEXT, flashvars TEXT, playURL TEXT, url TEXT, filename TEXT, "
								+ "totalsize LONG, downloadsize LONG, status BYTE, gamename TEXT, gameiconurl TEXT, "
								+ "icon BLOB,minver TEXT,imttsapi TEXT);");
						final String importSql = "INSERT INTO download ("
								+ columnsBuilder.toString() + ") SELECT "
								+ columnsBuilder.toString() + " FROM download_tmp;";
						Logger.debug("DownloadTableManager", "importSql: " + importSql);
						db.execSQL(importSql);
						db.execSQL("DROP TABLE download_tmp;");
						db.execSQL("CREATE INDEX url_fileName_index on download (url, filename);");
						Logger.debug("DownloadTableManager", "Import old data - done ");
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						Logger.debug("DownloadTableManager",
								"Error occurs while upgrading - " + e);
						return false;
					} finally {
						db.endTransaction();
					}
				} else { // Data doesn't exist, just drop old-version table and then create
							// latest-version one.
					Logger.debug("DownloadTableManager",
							"Drop old empty table and recreate new version of table.");
					Logger.debug("DBHelper", "DownloadTableManagerrecreat table");
					db.beginTransaction();
					try {
						// This checks the table again inside the transaction so the DROP only runs
						// on a table that exists.
						if (DatabaseManager.tableExists(db, "download")) {
							Logger.debug("DownloadTableManager", "drop table");
							db.execSQL("DROP TABLE download;");
						}
						String sql = "CREATE TABLE download (id INTEGER PRIMARY KEY autoincrement, "
								+ "gameId TEXT, flashurl TEXT, imtt TEXT, imtts TEXT, newlist TEXT, mainver TEXT, "
								+ "cookie TEXT, flashvars TEXT, playURL TEXT, url TEXT, filename TEXT, "
								+ "totalsize LONG, downloadsize LONG, status BYTE, gamename TEXT, gameiconurl TEXT, "
								+ "icon BLOB,minver TEXT,imttsapi TEXT);";
						db.execSQL(sql);
						db.execSQL("CREATE INDEX url_fileName_index on download (url, filename);");
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						Logger.debug("DownloadTableManager",
								"Error while recreating table - " + e);
					} finally {
						db.endTransaction();
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			createTable(db);
		}
		// When upgrading from version 14, each download row is filled in with a gameId parsed from
		// its filename and with manifest strings from flash_manifest, and flash_manifest is then
		// dropped.
		if (oldVersion == 14 && (newVersion >= 15 || newVersion <= 17)) {
			// some download data has no gameId,so fix it
			final String dataSql = "SELECT filename FROM download;";
			Cursor c = db.rawQuery(dataSql, null);
			try {
				String imtt = "";
				String imtts = "";
				String newlist = "";
				String mainver = "";
				String cookie = "";
				String flashvars = "";
				String playURL = "";
				String gameId = "";
				while (c != null && c.moveToNext()) {
					// A row without a manifest entry takes none of the previous row's values.
					imtt = imtts = newlist = mainver = cookie = flashvars = playURL = "";
					final String file_name = c.getString(c.getColumnIndex("filename"));
					// Rows with a null filename are skipped and keep their stored values.
					if (file_name != null) {
						gameId = FlashInfo.parseGameIdFromFilename(file_name);
						// get manifest information from table
						final String ManifestSql = "SELECT imtt,imtts,newlist,mainver,cookie,flashvars,playURL  FROM flash_manifest where gameId=?;";
						Logger.debug("DownloadTableManager", "querySql = " + ManifestSql);
						Cursor cManifest = db.rawQuery(ManifestSql,
								new String[] { String.valueOf(gameId) });
						// When no manifest row matches, the values stay empty strings, so the
						// UPDATE writes "" into those columns.
						if (cManifest != null) {
							if (cManifest.moveToNext()) {// found it
								imtt = cManifest.getString(cManifest.getColumnIndex("imtt"));
								imtts = cManifest.getString(cManifest.getColumnIndex("imtts"));
								newlist = cManifest.getString(cManifest.getColumnIndex("newlist"));
								mainver = cManifest.getString(cManifest.getColumnIndex("mainver"));
								cookie = cManifest.getString(cManifest.getColumnIndex("cookie"));
								flashvars = cManifest.getString(cManifest.getColumnIndex("flashvars"));
								playURL = cManifest.getString(cManifest.getColumnIndex("playURL"));
							}
							cManifest.close();
						}
						// Each row is updated in its own transaction; if one fails, the method
						// returns early, rows updated before it stay changed and flash_manifest is
						// not dropped.
						db.beginTransaction();
						try {
							// Store gameId and manifest information in the download row
							Logger.debug("DownloadTableManager", "set gameId - begin");
							// The WHERE clause matches on filename, so every row sharing that
							// filename gets the same values.
							db.execSQL("UPDATE download set gameId=?,imtt=?,imtts=?,newlist=?,"
									+ "mainver=?,cookie=?,flashvars=?,playURL=?  WHERE filename=?;",
									new Object[] { String.valueOf(gameId), imtt, imtts, newlist,
											mainver, cookie, flashvars, playURL, file_name });
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							Logger.debug("DownloadTableManager",
									"Error occurs while upgrading - " + e);
							return false;
						} finally {
							db.endTransaction();
						}
					}
				}

				// drop old table
				if (DatabaseManager.tableExists(db, "flash_manifest")) {
					db.execSQL("DROP TABLE flash_manifest"+";");
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return false;
	}

	/**
	 * Inserts or updates the row keyed by gameId. Returns -1 when the id is not numeric, otherwise
	 * the result of update or insert.
	 */
	public final int saveDownloadInfo(FileInfo info) {
		// Ids that are not numeric never reach the database.
		if (!isValidGameId(info.gameId)) {
			return -1;
		}
		final boolean isExist = hasDownloadRecord(info.gameId);

		// Only the download columns are written, so an update leaves the manifest, name and icon
		// columns from saveFlashInfo as they are.
		ContentValues cv = new ContentValues();
		cv.put("gameId", info.gameId);
		cv.put("flashurl", info.url);
		cv.put("url", info.taskUrl);
		cv.put("filename", info.filePath);
		cv.put("totalsize", info.size);
		cv.put("downloadsize", info.downloadedSize);
		cv.put("status", info.state);

		int result = -1;
		if (isExist) {
			Logger.debug("DownloadTableManager", "update DownloadInfo data = " + info.gameId);
			result = dbHelper.update("download", cv, "gameId=?",
					new String[] { info.gameId });
		} else {
			Logger.debug("DownloadTableManager", "insert DownloadInfo data = " + info.gameId);
			// A row created here has null in every column that is not put into cv above.
			result = dbHelper.insert("download", cv);
		}
		return result;
	}

	public final FileInfo queryDownloadInfo(String gameId) {
		Logger.debug("DownloadTableManager", "query DownloadInfo data = " + gameId);
		FileInfo info = null;
		Cursor c = dbHelper.query("download", null, "gameId=?",
				new String[] { gameId });
		try {
			// Only the first matching row is read; null is returned when there is none or when
			// reading throws.
			if (c.getCount() > 0) {
				info = new FileInfo();
				c.moveToFirst();
				info.gameId = c.getString(c.getColumnIndex("gameId"));
				info.url = c.getString(c.getColumnIndex("flashurl"));
				info.taskUrl = c.getString(c.getColumnIndex("url"));
				info.filePath = c.getString(c.getColumnIndex("filename"));
				info.size = c.getLong(c.getColumnIndex("totalsize"));
				info.downloadedSize = c.getLong(c.getColumnIndex("downloadsize"));
				// The status column is read as an int and narrowed back to a byte to match the
				// value saveDownloadInfo stored.
				info.state = (byte) c.getInt(c.getColumnIndex("status"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return info;
	}

	public final boolean saveFlashInfo(FlashInfo info) {
		if (!isValidGameId(info.gameId)) {
			return false;
		}
		// Unlike saveDownloadInfo, the result of update or insert is not checked; true only means
		// the id was valid.
		final boolean isExist = hasDownloadRecord(info.gameId);

		ContentValues cv = new ContentValues();
		cv.put("playURL", info.fastLinkUrl);
		cv.put("flashurl", info.flashUrl);
		cv.put("mainver", info.mainver);
		cv.put("newlist", info.newlist);
		cv.put("imtt", info.imtt);
		cv.put("imtts", info.imtt2);
		cv.put("flashvars", info.flashVars);
		cv.put("cookie", info.cookie);
		cv.put("gameId", info.gameId);
		cv.put("minver", info.minver);
		cv.put("imttsapi", info.imttsapi);
		cv.put("gamename", info.gameName);
		cv.put("gameiconurl", info.swfPath);
		cv.put("icon", info.swfData);

		if (isExist) {
			Logger.debug("DownloadTableManager", "update FlashInfo data = " + info.gameId);
			dbHelper.update("download", cv, "gameId=?",
					new String[] { info.gameId });
		} else {
			Logger.debug("DownloadTableManager", "insert FlashInfo data = " + info.gameId);
			final int id = dbHelper.insert("download", cv);
			Logger.debug("DownloadTableManager", "insert id = " + id);
		}
		return true;
	}

	public final FlashInfo queryFlashInfo(String gameId) {
		Logger.debug("DownloadTableManager", "query FlashInfo data = " + gameId);
		FlashInfo info = null;
		Cursor c = dbHelper.query("download", null, "gameId=?",
				new String[] { gameId });
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// The bundle keys follow what parseBundle reads, not the column names: playURL
				// becomes "playUrl" and flashurl becomes "data".
				Bundle data = new Bundle();
				data.putString("gameId", c.getString(c.getColumnIndex("gameId")));
				data.putString("playUrl", c.getString(c.getColumnIndex("playURL")));
				data.putString("data", c.getString(c.getColumnIndex("flashurl")));
				data.putString("mainver", c.getString(c.getColumnIndex("mainver")));
				data.putString("newlist", c.getString(c.getColumnIndex("newlist")));
				data.putString("imtt", c.getString(c.getColumnIndex("imtt")));
				data.putString("imtts", c.getString(c.getColumnIndex("imtts")));
				data.putString("flashvars", c.getString(c.getColumnIndex("flashvars")));
				data.putString("cookie", c.getString(c.getColumnIndex("cookie")));
				data.putString("minver", c.getString(c.getColumnIndex("minver")));
				data.putString("imttsapi", c.getString(c.getColumnIndex("imttsapi")));
				data.putString("gameName", c.getString(c.getColumnIndex("gamename")));
				// qua and guid do not come from the table; they are filled in at read time, and
				// guid uses AppInfo.getGuid() as the default passed to ConfigStore.getString.
				data.putString("qua", AppInfo.getReportParams());
				data.putString("guid", ConfigStore.getString("QB_GUID", AppInfo.getGuid()));

				data.putString("gameiconurl", c.getString(c.getColumnIndex("gameiconurl")));
				data.putByteArray("icon", c.getBlob(c.getColumnIndex("icon")));

				info = AppEngine.getInstance().parseBundle(data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return info;
	}

	public final Bitmap queryGameIcon(String gameId) {
		Logger.debug("DownloadTableManager", "queryGameIcon gameId = " + gameId);
		Bitmap bm = null;
		Cursor c = dbHelper.query("download", new String[] { "icon" },
				"gameId=?", new String[] { gameId });
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// A null blob makes result.length throw; the exception is caught and null is
				// returned. decodeByteArray also returns null for bytes it cannot decode.
				byte[] result = c.getBlob(c.getColumnIndex("icon"));
				bm = BitmapFactory.decodeByteArray(result, 0, result.length);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bm;
	}

	/**
	 * downloadedSize is stored as downloadsize and totalSize as totalsize. When no row exists, a row
	 * is inserted with only these three columns.
	 */
	public final int updateDownloadProgress(String gameId, long downloadedSize, long totalSize) {
		if (!isValidGameId(gameId)) {
			return -1;
		}
		final boolean isExist = hasDownloadRecord(gameId);

		// Only gameId and the two sizes are written, so an existing row keeps its file path,
		// status and manifest data.
		ContentValues cv = new ContentValues();
		cv.put("gameId", gameId);
		cv.put("downloadsize", downloadedSize);
		cv.put("totalsize", totalSize);

		int result = -1;
		if (isExist) {
			result = dbHelper.update("download", cv, "gameId=?",
					new String[] { gameId });
		} else {
			result = dbHelper.insert("download", cv);
		}
		return result;
	}

	/**
	 * The return value is a percentage from 0 to 100, or a negative code: -2 for an invalid id, -3
	 * for no row, -4 when the file is missing, and -1 when reading or computing throws.
	 */
	public final int queryDownloadRate(String gameId) {
		int result = -1;
		if (!isValidGameId(gameId)) {
			return -2;
		}
		if (!hasDownloadRecord(gameId)) {
			return -3;
		}
		Cursor c = dbHelper.query("download", new String[] { "totalsize", "filename",
				"downloadsize" }, "gameId=?", new String[] { gameId });
		try {
			if (c.getCount() > 0) {
				c.moveToFirst();
				long totalSize = c.getLong(c.getColumnIndex("totalsize"));
				// A null filename makes new File throw, which is caught and leaves result at -1.
				String fileUrl = c.getString(c.getColumnIndex("filename"));
				File file = new File(fileUrl);
				if (!file.exists()) {
					result = -4;
				} else {
					// Progress is measured from the file's length on disk rather than from the
					// downloadsize column. For example, 512 bytes of 2048 gives 51200 / 2048 = 25.
					// A totalsize of 0 throws ArithmeticException, which is caught and leaves -1.
					result = (int) (file.length() * 100 / totalSize);
					// A file longer than totalsize would give more than 100, so the value is
					// clamped.
					if (result > 100) {
						Logger.debug("DownloadTableManager", "result = " + result);
						result = 100;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Logger.debug("DownloadTableManager", "queryRate gameId = " + gameId + ";rate = " + result);
		return result;
	}

	private boolean hasDownloadRecord(String gameId) {
		boolean result = true;
		Cursor cursor = dbHelper.query("download", new String[] { "gameId" },
				"gameId=?", new String[] { gameId });
		// A null cursor counts as no record, so the caller will insert instead of update.
		if (cursor != null) {
			if (cursor.getCount() <= 0) {
				result = false;
			}
			cursor.close();
		} else {
			result = false;
		}
		return result;
	}

	private static boolean isValidGameId(String gameId) {
		boolean flag = false;
		try {
			// parseInt throws for null, non-numeric text, or a value outside the int range such as
			// "9999999999", and each of these makes the id invalid. Negative numbers like "-5" are
			// only logged and still count as valid.
			int id = Integer.parseInt(gameId);
			if (id < 0) {
				Logger.debug("DownloadTableManager", "id = " + id);
			}
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}
}
