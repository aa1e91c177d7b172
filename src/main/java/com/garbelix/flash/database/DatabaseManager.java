/*
 * Gives the app one shared SQLite connection and routes all inserts, queries, updates and deletes
 * through it. The constructor registers one TableManager per table name and then opens the
 * database at once. Opening goes through DatabaseOpenHelper, which calls back into onCreate or
 * onUpgrade. Those two methods loop over the registered managers to create or upgrade each table.
 * Every data method asks getDatabase for the writable connection.
 */
package com.garbelix.flash.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.engine.AppEngine;
import com.garbelix.flash.engine.Component;
import com.garbelix.flash.engine.statistics.StatisticsReporter;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 数据库管理类，负责数据库连接的打开，数据表的管理，SQL语句的执行
 *
 */
public final class DatabaseManager implements Component {
	/**
	 * Created lazily by getDatabase; if building it throws, another database name is tried.
	 */
	private DatabaseOpenHelper openHelper;

	
	/**
	 * Maps each table name to its TableManager; filled in the constructor and walked by onCreate
	 * and onUpgrade.
	 */
	private HashMap tableManagers = null;

	
	private HashMap tableCache; // 按表名存放的缓存
	private static DatabaseManager instance = null;

	/**
	 * Counter appended to the database name after each failed helper construction, giving names
	 * such as database0, then database1.
	 */
	private static int instanceCount = 0;
	
	private Context context;

	private DatabaseManager(Context context) {
		this.context = context; 

		tableCache = new HashMap(); //缓存创建

		this.tableManagers = new HashMap();
		// 数据表管理类初始化
		addTableManager("download", new DownloadTableManager(this));
		addTableManager("statistics_info", new StatisticsTableManager(this));
		addTableManager("game_info", new GameInfoTableManager(this));
		addTableManager("user_info", new UserInfoTableManager(this));
		addTableManager("splash_pic", new SplashInfoTableManager(this));
		
		getDatabase();
	}

	/**
	 * Creates the instance only on the first call; later calls return it and ignore the context
	 * passed in.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseManager(context);
		}
		return instance;
	}

	private void addTableManager(String table, TableManager tableManager) {
		if (table != null && tableManager != null) {
			Logger.debug("DBHelper", "addTableManager, table = " + table);
			tableManagers.put(table, tableManager);
		}
	}

	/**
	 * 根据数据表名称，读取该数据表的缓存（结果未被使用）
	 * 
	 * @param table 数据表名称
	 */
	private void invalidateTable(String table) {
		tableCache.get(table);
	}

	/**
	 * Set by DatabaseOpenHelper.onUpgrade before it delegates; both stay zero unless an upgrade
	 * ran in this process.
	 */
	int oldVersion;

	int newVersion;

	/**
	 * 打开数据库连接
	 * 
	 * @return 返回一个可写的数据库连接
	 */
	private SQLiteDatabase getDatabase() {
		if (openHelper == null) {
			String databaseName = "database";
			for (;;) {
				try {
					Logger.debug("DBHelper", "openConnection");
					openHelper = new DatabaseOpenHelper(this,
							context, databaseName);
					break;
				} catch (Exception ex) {
					databaseName = "database" + instanceCount++;
				}
			}
		}
		SQLiteDatabase db = null;
		try {
			db = openHelper.getWritableDatabase();
		} catch (Exception ex) {
			// If getting a writable connection fails, the file at this fixed path is removed and
			// the call is tried once more; a second failure propagates to the caller.
			File file = new File("/data/data/com.garbelix.flash/databases/database");
			if (file.exists()) {
				file.delete();
			}
			Logger.debug("DBHelper", "getDBHelper error!!!!!!!!!!!!!!!!");
			db = openHelper.getWritableDatabase();
		}
		return db;
	}
	/**
	 * 向指定的数据表插入数据，并对该数据表的缓存做处理
	 * 
	 * @param table 表名称
	 * @param values 待插入的ContentValue对象
	 * @return 插入到表里的记录的id值。
	 */
	public final int insert(String table, ContentValues values) {
		SQLiteDatabase db = getDatabase();
		// SQLiteDatabase.insert returns a long row id, or -1 on error, which is narrowed here to
		// int; "Null" is the column name passed for the case where values is empty.
		int id = (int)db.insert(table, "Null", values);
		if (id != -1) {
			invalidateTable(table);
		}
		return id;
	}

	/**
	 * 查询数据表中指定条件的记录
	 * 
	 * @param table 表名称
	 * @param where 查询条件
	 * @return 符合条件的记录的一个结果集
	 */
	public final Cursor queryWhere(String table, String where) {
		SQLiteDatabase db = getDatabase();
		// Selects all columns with no arguments, grouping, ordering or limit; the caller owns the
		// returned cursor and must close it.
		Cursor cursor = db.query(false, table, new String[] { "*" }, where,
				null, null, null, null, null);
		return cursor;
	}

	/**
	 * 查询数据表中指定条件的某些字段的记录
	 * 
	 * @param table 表名称
	 * @param columns 字段
	 * @param selection 查询条件
	 * @param selectionArgs 参数表
	 * @return 符合查询条件的记录的结果集
	 */
	public final Cursor query(String table, String[] columns,
			String selection, String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs,
				null, null, null);
		return cursor;
	}

	/**
	 * 删除数据表中指定条件的记录
	 * 
	 * @param table 表名称
	 * @param where 删除条件
	 * @return 返回受影响的行数
	 */
	public final int deleteWhere(String table, String where) {
		return delete(table, where, null);
	}

	/**
	 * Returns the number of deleted rows; a null whereClause deletes every row in the table.
	 */
	public final int delete(String table, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = getDatabase();
		int affect = db.delete(table, whereClause, whereArgs);
		invalidateTable(table);
		return affect;
	}

	/**
	 * 修改指定表中指定条件的记录的值
	 * 
	 * @param table 数据表名称
	 * @param values 字段更新对象
	 * @param whereClause 条件
	 * @param whereArgs 参数表
	 * @return 更新的条数
	 */
	public final int update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getDatabase();
		int affect = db.update(table, values, whereClause, whereArgs);
		invalidateTable(table);
		return affect;
	}

	/**
	 * Asks sqlite_master for a row with type 'table' and the given name, and returns whether one
	 * came back. A null tableName becomes the string "null" via String.valueOf. The cursor is
	 * closed on both paths, and any exception is rethrown.
	 */
	public static boolean tableExists(SQLiteDatabase db, String tableName) {
		final String tables = "sqlite_master";
		final String type = "type";
		final String name = "name";
		final String const1 = "select 1 from ";
		final String table = " where " + type + "='table' and " + name
				+ "=?";
		StringBuilder sb = new StringBuilder();
		sb.append(const1);
		sb.append(tables);
		sb.append(table);
		Cursor cursor = null;
		boolean exists = false;
		try {
			cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(tableName) });
			exists = cursor.moveToNext();
		} catch (Throwable tr) {
			if(cursor != null)
				cursor.close();
			throw tr;
		}
		if (exists) {
			exists = true;
		}
		if(cursor != null)
			cursor.close();
		return exists;
	}

	/**
	 * 数据库升级时，提交升级信息并由各数据表管理类升级数据表
	 * @param db 数据库连接对象
	 * @param oldVersion 旧版本号
	 * @param newVersion 新版本号
	 */
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Logger.debug("DBHelper", "upgrade, oldVersion = " + oldVersion
				+ ", newVersion = " + newVersion);
		// Reporting is skipped when the lookup yields null; a component of another type makes the
		// cast throw.
		StatisticsReporter s = (StatisticsReporter) AppEngine.getInstance()
		        .getComponent((byte) 1);
		if (s != null) {
			s.submitDBUpgradeInfo(oldVersion, newVersion);
		}
		Set set = tableManagers.entrySet();
		Iterator i = set.iterator();
		// HashMap iteration order is unspecified, so no upgrade order among the tables is
		// guaranteed.
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			TableManager tm = (TableManager) me.getValue();
			tm.upgradeTable(db, oldVersion, newVersion);
		}
	}

	/**
	 * 创建所有的数据表
	 * @param db 数据库连接
	 */
	public final void onCreate(SQLiteDatabase db) {
		Logger.debug("DBHelper", "create");
		Set set = tableManagers.entrySet();
		Iterator i = set.iterator();
		// HashMap order, not registration order, decides which table is created first.
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			TableManager tm = (TableManager) me.getValue();
			tm.createTable(db);
		}
	}

	/**
	 * Returns null for a name that was not registered.
	 */
	public final TableManager getTableManager(String name) {
		return (TableManager) tableManagers.get(name);
	}
}
