/*
 * Manages the user_info table of user records keyed by the qq column: createTable builds it,
 * upgradeTable migrates an existing table to the current schema, and the insert, query, delete and
 * exists methods read and write rows through the DatabaseManager helper. insertUserInfo and
 * deleteUserInfo first call hasUserInfo to choose between update and insert or to skip the delete.
 * UserInfo.token is stored in the sid column, and queryUserInfo looks users up by it.
 */
package com.garbelix.flash.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public final class UserInfoTableManager
  implements UserInfoColumns, TableManager
{
  /**
   * Row reads and writes go through this helper; createTable and upgradeTable instead use the
   * SQLiteDatabase they are given.
   */
  private DatabaseManager dbHelper;

  public UserInfoTableManager(DatabaseManager helper)
  {
    this.dbHelper = helper;
  }

  @Override
  public final void createTable(SQLiteDatabase db)
  {
    Logger.debug("DBHelper", "UserInfoTableManager createTable");
	// Wrapping the DDL in a transaction means an error leaves no partial table, since
	// endTransaction without setTransactionSuccessful rolls back.
	db.beginTransaction();
	try{
	    db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );");
	    db.setTransactionSuccessful();
	}finally  {
	  	db.endTransaction();
	}
  }

  /**
   * Every path returns false. With no user_info table it just creates one; if the table has a row,
   * the names in columns that exist in it are copied into a freshly created table; if it has no
   * rows, it is dropped and recreated.
   */
  @Override
  public final boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
	Logger.debug("DBHelper", "UserInfoTableManager upgradeTable");
	if(!DatabaseManager.tableExists(db, "user_info")){
		createTable(db);
		return false;
	}
    // One row is enough to learn the column names, but an empty table yields no row and so takes
    // the drop-and-recreate branch.
    Cursor cursor = db.rawQuery("SELECT * FROM user_info LIMIT 1;", null);
    try{
      if ((cursor != null) && (cursor.moveToNext())){
        StringBuilder columnsBuilder = new StringBuilder();

        for (String column : columns) {
          int i = cursor.getColumnIndex(column);
          
          if (i < 0)
            continue;

          columnsBuilder.append(",");
          columnsBuilder.append(column);
        }
       
        // The builder starts with a comma, e.g. ",qq,nickname", so the first character is removed;
        // if no listed column exists, the table is left as it is.
        if (columnsBuilder.length() > 0){
          columnsBuilder.delete(0, 1);
          db.beginTransaction();
          try{
  	        Logger.debug("UserInfoTableManager", "Import old data - begin");
  	        // Renaming first keeps the old rows while the new schema is created, then only the
  	        // shared columns are copied and the old copy dropped; an SQLException rolls all four
  	        // steps back.
  	        db.execSQL("ALTER TABLE user_info RENAME TO user_info_tmp;");
  	        db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );");
  	        db.execSQL("INSERT INTO user_info (" + columnsBuilder.toString() + ") SELECT " + columnsBuilder.toString() + " FROM user_info_tmp;");
  	        db.execSQL("DROP TABLE user_info_tmp;");
  	        Logger.debug("UserInfoTableManager", "Import old data - done ");
  	        db.setTransactionSuccessful();  	        
          }catch(SQLException e){
        	  Logger.debug("UserInfoTableManager", "Error occurs while upgrading - " + e);
        	  return false;
          }finally{
  	      db.endTransaction();
          }
        }
      }
      else{
        Logger.debug("UserInfoTableManager", "Drop old empty table and recreate new version of table.");
        Logger.debug("DBHelper", "UserInfoTableManagerrecreat table");
        
        db.beginTransaction();
        try{
        	
          if (DatabaseManager.tableExists(db, "user_info")) {
            Logger.debug("UserInfoTableManager", "drop table");
            db.execSQL("DROP TABLE user_info;");
          }
          db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );");
          db.setTransactionSuccessful();
        }catch(SQLException e){
        	Logger.debug("UserInfoTableManager", "Error while recreating table - " + e);
        	return false;
        }finally{
        	db.endTransaction();        
        }
        
      }
    }finally{
      if (cursor != null)
        cursor.close();
    }
    return false;
  }

  /**
   * Inserts or updates keyed on qq and returns the result of update or insert.
   */
  public final int insertUserInfo(UserInfo userInfo)
  {
    int i = -1;
    Logger.debug("UserInfoTableManager", "insertUserInfo, qq= " + userInfo.qq);

    boolean isExist = hasUserInfo(userInfo.qq);
    ContentValues values = new ContentValues();
    values.put("qq", userInfo.qq);
    values.put("imgurl", userInfo.imgurl);
    values.put("nickname", userInfo.nickname);
    values.put("sid", userInfo.token);

    // imgarr is only set for non-null avatar data, so an update then keeps the stored image rather
    // than clearing it.
    if (userInfo.avatarData != null)
    	values.put("imgarr", userInfo.avatarData);

    if (isExist){
      Logger.debug("UserInfoTableManager", "update DownloadInfo data = " + userInfo.qq);
      i = this.dbHelper.update("user_info", values, "qq=?", new String[] { String.valueOf(userInfo.qq) });
    }
    else{
      Logger.debug("UserInfoTableManager", "insert DownloadInfo data = " + userInfo.qq);
      i = this.dbHelper.insert("user_info", values);
    }
    return i;
  }

  /**
   * Returns the first row whose sid matches, or null when none does or reading fails;
   * String.valueOf turns a null sid into the text "null".
   */
  public final UserInfo queryUserInfo(String sid)
  {
    Logger.debug("UserInfoTableManager", "queryUserInfo, sid= " + sid);
    UserInfo userInfo = null;

    Cursor cursor = this.dbHelper.query("user_info", null, "sid=?", new String[] { String.valueOf(sid) });

    try{
    	if (cursor.getCount() > 0){
	        cursor.moveToFirst();
	        userInfo = new UserInfo();
	        userInfo.qq = cursor.getString(cursor.getColumnIndex("qq"));
	        userInfo.imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
	        userInfo.avatarData = cursor.getBlob(cursor.getColumnIndex("imgarr"));
	        userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
	        userInfo.token = cursor.getString(cursor.getColumnIndex("sid"));
      }    	
    }catch(Exception e){
    	e.printStackTrace();
    }finally{
        if (cursor != null) {
          try{
        	  cursor.close();
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    }    
    return userInfo;
  }

  /**
   * Reads every row in cursor order, stepping count times from the first; an empty table gives an
   * empty list, and an error returns the rows read so far.
   */
  public final List queryAllUserInfo()
  {
    Logger.debug("UserInfoTableManager", "queryAllUserInfo");
    ArrayList list = new ArrayList();

    Cursor cursor = this.dbHelper.queryWhere("user_info", null);

    try{
    	int i = cursor.getCount();

        for (cursor.moveToFirst(); i > 0; --i){
	        UserInfo userInfo = new UserInfo();
	        userInfo.qq = cursor.getString(cursor.getColumnIndex("qq"));
	        userInfo.imgurl = cursor.getString(cursor.getColumnIndex("imgurl"));
	        userInfo.avatarData = cursor.getBlob(cursor.getColumnIndex("imgarr"));
	        userInfo.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
	        userInfo.token = cursor.getString(cursor.getColumnIndex("sid"));
	        list.add(userInfo);
	        cursor.moveToNext();
      }    	
    }catch(Exception e){
    	e.printStackTrace();
    }finally{
        if (cursor != null) {
          try{
        	  cursor.close();
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    }
    
    return list;
  }

  /**
   * Returns -1 when no row has this qq; otherwise returns the result of delete.
   */
  public final int deleteUserInfo(String qq)
  {
    if (!hasUserInfo(qq)){
      return -1;
    }
    return this.dbHelper.delete("user_info", "qq=?", new String[] { qq });
  }

  /**
   * Queries only the qq column and reports whether any row matches; a null cursor counts as no
   * match.
   */
  public final boolean hasUserInfo(String qq)
  {
    boolean has = false;
    Logger.debug("UserInfoTableManager", "queryInfo qq = " + qq);

    Cursor cursor = this.dbHelper.query("user_info", new String[] { "qq" }, "qq=?", new String[] { qq });
    
    if(cursor != null){
    	if(cursor.getCount() > 0)
    		has = true;
    	cursor.close();
    }
    
    return has;
  }
}
