/*
 * Keeps a small set of statistics records in the SQLite table statistics_info, matched by the time
 * column, through the DatabaseManager given to the constructor. createTable and upgradeTable build
 * or migrate the schema on a raw SQLiteDatabase. insertStatisticInfo first asks queryStatisticInfo
 * whether a row with the same time exists, then asks isDataLow whether there is room. It then
 * inserts, or bumps a drop counter once DATA_THRESHOLD or more rows are stored.
 * getAllStatisticInfo reads every row back as RecordInfo objects, and deleteStatisticInfo removes
 * rows by the time of each record passed in.
 */
package com.garbelix.flash.database;

import FGC.FlashDownloadState;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.ConfigStore;
import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.RecordInfo;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.util.Vector;

/**
 * Table manager for statistics data.
 * 
 */
public final class StatisticsTableManager implements StatisticsInfoColumns, TableManager {

	// 阈值：表中记录数达到此值后不再插入新的统计数据
	private static final int DATA_THRESHOLD = 10;
	// Database manager, for access to local database.
	private DatabaseManager dbHelper;

	/**
	 * Constructor.
	 * 
	 * @param helper
	 *            : Database manager for access to local database
	 */
	protected StatisticsTableManager(DatabaseManager helper) {
		// The constructor is protected and the class is final, so only code in this package can
		// create an instance.
		dbHelper = helper;
	}

	/***************************************************************************
	 * Implement TableManager interface.
	 **************************************************************************/

	/**
	 * Creating statistics table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 */
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.debug("DBHelper", "StatisticsInfoTableManager createTable");
		// If execSQL throws, endTransaction rolls back and the exception propagates. upgradeTable
		// calls this only when statistics_info is absent.
		db.beginTransaction();
		try {
			// The table has no primary key; rows are told apart only by the time value, which
			// queryStatisticInfo and deleteStatisticInfo match on. The same definition is repeated
			// twice in upgradeTable and must stay in step.
			String sql = "CREATE TABLE statistics_info ("
					+ "error_id long, time TEXT, env_code TEXT, desc TEXT);";
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Upgrading statistics table.
	 * 
	 * @param db
	 *            : Database which the table belongs to
	 * @param oldVersion
	 *            : Old version number of statistics table
	 * @param newVersion
	 *            : New version number of statistics table
	 * @return always false
	 */
	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug("DBHelper", "StatisticsInfoTableManager upgradeTable");

		// A missing table is created. An empty table or a null cursor leads to drop and recreate.
		// Otherwise the shared columns are copied through statistics_info_tmp.
		if (DatabaseManager.tableExists(db, "statistics_info")) {
			String sqlQueryAll = "SELECT * FROM statistics_info LIMIT 1;";
			Cursor cursor = db.rawQuery(sqlQueryAll, null);
			try {
				if ((cursor == null) || !cursor.moveToNext()) { // Table empty. Recreate
					Logger.debug("StatisticsInfoTableManager",
							"Drop old empty table and recreate new version of table.");
					Logger.debug("DBHelper", "StatisticsInfoTableManagerrecreat table");
					db.beginTransaction();
					try {
						if (DatabaseManager.tableExists(db, "statistics_info")) {
							Logger.debug("StatisticsInfoTableManager", "drop table");
							db.execSQL("DROP TABLE statistics_info;");
						}
						String sql = "CREATE TABLE statistics_info ("
								+ "error_id long, time TEXT, env_code TEXT, desc TEXT);";
						db.execSQL(sql);
						db.setTransactionSuccessful();
					} catch (SQLException e) {
						// The failure is only logged; the transaction rolls back, leaving the old
						// table as it was.
						Logger.debug("StatisticsInfoTableManager",
								"Error while recreating table - " + e);
					} finally {
						db.endTransaction();
					}
				} else {
					StringBuilder sb = new StringBuilder();
					// Only names in columns that also exist in the old table are copied.
					// Columns the old table lacks start as NULL.
					for (String column : columns) {
						if (cursor.getColumnIndex(column) >= 0) {
							sb.append("," + column);
						}
					}
					// With no shared column, nothing is migrated and the old table is left as it
					// is.
					if (sb.length() > 0) {
						sb.delete(0, 1);
						db.beginTransaction();
						try {
							Logger.debug("StatisticsInfoTableManager", "Import old data - begin");
							// Rename, create, copy and drop run in one transaction, so a
							// SQLException at any step rolls back to the original table.
							String sql = "ALTER TABLE statistics_info RENAME TO "
									+ "statistics_info_tmp;";
							db.execSQL(sql);
							sql = "CREATE TABLE statistics_info ("
									+ "error_id long, time TEXT, env_code TEXT, desc TEXT);";
							db.execSQL(sql);
							sql = "INSERT INTO statistics_info (" + sb.toString() + ") "
									+ "SELECT " + sb.toString() + " FROM statistics_info"
									+ "_tmp;";
							db.execSQL(sql);
							sql = "DROP TABLE statistics_info_tmp;";
							db.execSQL(sql);
							Logger.debug("StatisticsInfoTableManager", "Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException e) {
							Logger.debug("StatisticsInfoTableManager",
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

		// Returns false on every path.
		return false;
	}

	// 判断是否数据量少于阙值
	private boolean isDataLow() {
		// Counts rows by fetching the whole table. flag starts false, so a failed query reports
		// the table as full and insertStatisticInfo drops the record. Example: with 9 rows the
		// result is true and the insert makes 10; at 10 rows it is false.
		Cursor cursor = null;
		boolean flag = false;
		try {
			cursor = dbHelper.queryWhere("statistics_info", null);
			int cnt = cursor.getCount();
			Logger.debug("StatisticsInfoTableManager", "checkStatisticInfo, cnt = " + cnt);
			if (cnt < DATA_THRESHOLD) {
				flag = true;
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
		return flag;
	}
// 查询全部统计数据
	public Vector getAllStatisticInfo() {
		// Columns map back as time to key, error_id to timestamp, env_code to value and desc to
		// tag, which is the reverse of insertStatisticInfo. On failure the error is printed and
		// the records read so far are returned, or an empty Vector if none were read.
		final String MethodName = "[checkStatisticInfo]getAllStatisticInfo";
		Logger.debug("StatisticsInfoTableManager", MethodName);
		Vector data = new Vector();
		Cursor cursor = null;
		try {
			cursor = dbHelper.queryWhere("statistics_info", null);
			// The loop runs getCount times starting from the first row; on an empty table the
			// count is 0, so the body never runs.
			cursor.moveToFirst();
			Logger.debug("StatisticsInfoTableManager", "[getAllStatisticInfo] statistic info count"
					+ cursor.getCount());
			for (int i = 0; i < cursor.getCount(); i++) {
				RecordInfo record = new RecordInfo();
				record.key = cursor.getString(cursor.getColumnIndex("time"));
				record.timestamp = cursor.getLong(cursor.getColumnIndex("error_id"));
				record.value = cursor.getString(cursor.getColumnIndex("env_code"));
				record.tag = cursor.getString(cursor.getColumnIndex("desc"));
				Logger.debug("StatisticsInfoTableManager", "[checkStatisticInfo]error_id is "
						+ record.timestamp + ", " + "env_code is " + record.value + "desc"
						+ record.tag);
				data.add(record);
				cursor.moveToNext();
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
		return data;
	}
// 查询统计数据
	private FlashDownloadState queryStatisticInfo(String statisticsTime) {
		// 单引号转义，防止拼接的 SQL 被注入
		String where = "time='" + String.valueOf(statisticsTime).replace("'", "''") + "'";
		// Matches rows whose time equals statisticsTime with single quotes doubled; String.valueOf
		// turns a null key into the text null. Only the first match is read into env, errorType
		// and desc. The result is null when nothing matches or the query fails.
		final String MethodName = "[queryStatisticInfo]";
		Logger.debug("StatisticsInfoTableManager", MethodName + where);
		Cursor cursor = null;
		FlashDownloadState info = null;
		try {
			cursor = dbHelper.queryWhere("statistics_info", where);
			int cnt = cursor.getCount();
			Logger.debug("StatisticsInfoTableManager", MethodName + "count = " + cnt);
			if (cnt > 0) {
				info = new FlashDownloadState();
				cursor.moveToFirst();
				info.env = cursor.getString(cursor.getColumnIndex("env_code"));
				info.errorType = cursor.getLong(cursor.getColumnIndex("error_id"));
				info.desc = cursor.getString(cursor.getColumnIndex("desc"));

				Logger.debug("StatisticsInfoTableManager", "env_code is " + info.env + ", "
						+ "error_id is " + info.errorType + ", " + info.desc);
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
		if (info == null) {
			Logger.debug("StatisticsInfoTableManager", MethodName + "info = null");
		}
		return info;
	}

	// 插入统计数据
	public Boolean insertStatisticInfo(RecordInfo record) {
		// The duplicate check comes first: a record whose key matches an existing time row is not
		// inserted and still reports true. Otherwise it is inserted only while isDataLow holds. At
		// the threshold the record is dropped and false is returned.
		final String MethodName = "[insertStatisticInfo]";
		Logger.debug("StatisticsInfoTableManager", MethodName + " env = " + record.value);
		Logger.debug("StatisticsInfoTableManager", MethodName + " errorCode = " + record.timestamp);
		Logger.debug("StatisticsInfoTableManager", MethodName + " desc = " + record.tag);
		if (queryStatisticInfo(record.key) == null) {
			if (isDataLow()) {
				ContentValues values = new ContentValues();
				values.put("time", record.key);
				values.put("env_code", record.value);
				values.put("error_id", record.timestamp);
				values.put("desc", record.tag);
				int id = dbHelper.insert("statistics_info", values);
				Logger.debug("StatisticsInfoTableManager", MethodName + " id = " + id);
			} else {
				// The component is fetched only as a null guard, since the counter update below is
				// a static call. When it is null, the drop is logged as an error and not counted.
				StatisticsReporter sm = (StatisticsReporter) AppEngine.getInstance().getComponent(
						(byte) 1);
				if (sm != null) {
					// The counter records statistics lost to the size limit; the log line reads
					// the value back from ConfigStore under the same key.
					StatisticsReporter.incrementCounter("dropedStatusCnt");
					Logger.debug("StatisticsInfoTableManager", "update dropedStatusCnt = "
							+ ConfigStore.getInt("dropedStatusCnt"));
				} else {
					Logger.error("StatisticsManager", "mStatisticsManager is null");
				}
				return false;
			}
		} else {
			Logger.debug("StatisticsInfoTableManager", MethodName + "data is exist");
		}
		// true covers both a new insert and an existing duplicate. The insert result is only
		// logged.
		return true;
	}

	// 删除统计数据
	public void deleteStatisticInfo(Vector statisticInfo) {
		// Each element must be a RecordInfo, or the cast throws. A record's rows are deleted by
		// matching its key against time, but only after queryStatisticInfo confirms a row exists;
		// every row with that time matches the delete clause. An empty Vector does nothing.
		final String MethodName = "[delStatisticInfo]";
		for (int i = 0; i < statisticInfo.size(); i++) {
			RecordInfo record = (RecordInfo) statisticInfo.get(i);
			Logger.debug("StatisticsInfoTableManager", MethodName + " env = " + record.value);
			Logger.debug("StatisticsInfoTableManager", MethodName + " errorCode = "
					+ record.timestamp);
			Logger.debug("StatisticsInfoTableManager", MethodName + " desc = " + record.tag);
			if (queryStatisticInfo(record.key) != null) {
				dbHelper.deleteWhere("statistics_info", "time='"
						+ String.valueOf(record.key).replace("'", "''") + "'");
			}
		}
	}

}
