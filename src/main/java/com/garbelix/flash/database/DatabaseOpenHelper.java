/*
 * Connects the Android SQLiteOpenHelper lifecycle to DatabaseManager. The framework decides
 * whether the database is new or older than the schema version, and this class forwards the
 * matching create or upgrade callback to the manager.
 */
package com.garbelix.flash.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garbelix.flash.cache.Logger;

/**
 * Android提供的数据库连接辅助（帮助）类 提供数据库连接的打开，关闭（释放），数据库的创建，版本更新、维护支持
 * SQLiteOpenHelper子类至少需要实现三个方法：构造函数/onCreate，onUpgrade。
 * 构造函数调用父类SQLiteOpenHelper的构造函数。这个构造函数需要四个参数：取得的上下文context，数据库名字，一个可选的游标工厂（通常是Null），一个代表你正在使用的数据库模型版本的整数。
 * onCreate()和onUpgrade()方法回调函数，你需要具体实现这些方法来决定如何创建和升级你的表。
 * 
 * 
 */
final class DatabaseOpenHelper extends SQLiteOpenHelper {
	final DatabaseManager manager;

	public DatabaseOpenHelper(DatabaseManager manager, Context context,
			String name) {
		// Schema version 22: an existing database with a lower stored version triggers onUpgrade
		// with that old version and 22.
		super(context, name, null, 22);
		this.manager = manager;
		Logger.debug("DBHelper", "OpenHelper");
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		Logger.debug("DBHelper", "OpenHelper, onCreate");
		manager.onCreate(db);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.debug("DBHelper", "OpenHelper, onUpgrade");
		manager.oldVersion = oldVersion;
		manager.newVersion = newVersion;
		manager.onUpgrade(db, oldVersion, newVersion);
	}
}
