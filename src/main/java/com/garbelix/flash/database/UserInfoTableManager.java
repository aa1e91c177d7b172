package com.garbelix.flash.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.garbelix.flash.cache.Logger;
import com.garbelix.flash.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores one row per user in user_info, keyed by qq, with the token kept in the sid column.
 */
public final class UserInfoTableManager
  implements UserInfoColumns, TableManager
{
  private DatabaseManager dbHelper;

  public UserInfoTableManager(DatabaseManager paramDatabaseManager)
  {
    this.dbHelper = paramDatabaseManager;
  }

  @Override
  public final void createTable(SQLiteDatabase db)
  {
    Logger.debug("DBHelper", "UserInfoTableManager createTable");
	// The CREATE runs inside a transaction, so a failure leaves no half-made table behind.
	db.beginTransaction();
	try{
	    db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );");
	    db.setTransactionSuccessful();
	}finally  {
	  	db.endTransaction();
	}
  }

  @Override
  public final boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion)
  {
	Logger.debug("DBHelper", "UserInfoTableManager upgradeTable");
	// With no table yet there is nothing to migrate, so the current schema is just created.
	if(!DatabaseManager.tableExists(db, "user_info")){
		createTable(db);
		return false;
	}
    // One row is read only to check whether the table holds any data. An empty table takes the
    // drop-and-recreate branch below.
    Cursor localCursor = db.rawQuery("SELECT * FROM user_info LIMIT 1;", null);
    try{
      if ((localCursor != null) && (localCursor.moveToNext())){
        StringBuilder localStringBuilder = new StringBuilder();

        // Builds the list of shared columns with a leading comma on each. For example, an old
        // table with only qq and nickname gives ",qq,nickname".
        for (String str : columns) {
          int i = localCursor.getColumnIndex(str);
          
          if (i < 0)
            continue;

          localStringBuilder.append(",");
          localStringBuilder.append(str);
        }
       
        // If no shared column is found, the builder stays empty and the old table is left as it
        // is.
        if (localStringBuilder.length() > 0){
          // Drops the leading comma, so ",qq,nickname" becomes "qq,nickname".
          localStringBuilder.delete(0, 1);
          db.beginTransaction();
          try{
  	        Logger.debug("UserInfoTableManager", "Import old data - begin");
  	        // The order matters. The old table moves aside so the new one can take its name, and
  	        // it is dropped only after its rows are copied. All four statements share one
  	        // transaction, so an SQLException rolls back to the old table.
  	        db.execSQL("ALTER TABLE user_info RENAME TO user_info_tmp;");
  	        db.execSQL("CREATE TABLE user_info (id INTEGER PRIMARY KEY autoincrement, qq TEXT, imgurl TEXT, nickname TEXT, imgarr BLOB, sid TEXT );");
  	        db.execSQL("INSERT INTO user_info (" + localStringBuilder.toString() + ") SELECT " + localStringBuilder.toString() + " FROM user_info_tmp;");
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
      if (localCursor != null)
        localCursor.close();
    }
    return false;
  }

  /**
   * Inserts or updates keyed on qq and returns the result of update or insert.
   */
  public final int insertUserInfo(UserInfo paramUserInfo)
  {
    int i = -1;
    Logger.debug("UserInfoTableManager", "insertUserInfo, qq= " + paramUserInfo.qq);

    boolean isExist = hasUserInfo(paramUserInfo.qq);
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("qq", paramUserInfo.qq);
    localContentValues.put("imgurl", paramUserInfo.imgurl);
    localContentValues.put("nickname", paramUserInfo.nickname);
    localContentValues.put("sid", paramUserInfo.token);

    // imgarr is written only when avatar data is present, so an update without an avatar keeps the
    // stored one.
    if (paramUserInfo.avatarData != null)
    	localContentValues.put("imgarr", paramUserInfo.avatarData);

    if (isExist){
      Logger.debug("UserInfoTableManager", "update DownloadInfo data = " + paramUserInfo.qq);
      i = this.dbHelper.update("user_info", localContentValues, "qq=?", new String[] { String.valueOf(paramUserInfo.qq) });
    }
    else{
      Logger.debug("UserInfoTableManager", "insert DownloadInfo data = " + paramUserInfo.qq);
      i = this.dbHelper.insert("user_info", localContentValues);
    }
    return i;
  }

  /**
   * Looks up by sid. Returns the first matching row, or null when nothing matches or the read
   * throws.
   */
  public final UserInfo queryUserInfo(String sid)
  {
    Logger.debug("UserInfoTableManager", "queryUserInfo, sid= " + sid);
    UserInfo localUserInfo = null;

    Cursor localCursor = this.dbHelper.query("user_info", null, "sid=?", new String[] { String.valueOf(sid) });

    try{
    	if (localCursor.getCount() > 0){
	        localCursor.moveToFirst();
	        localUserInfo = new UserInfo();
	        localUserInfo.qq = localCursor.getString(localCursor.getColumnIndex("qq"));
	        localUserInfo.imgurl = localCursor.getString(localCursor.getColumnIndex("imgurl"));
	        localUserInfo.avatarData = localCursor.getBlob(localCursor.getColumnIndex("imgarr"));
	        localUserInfo.nickname = localCursor.getString(localCursor.getColumnIndex("nickname"));
	        localUserInfo.token = localCursor.getString(localCursor.getColumnIndex("sid"));
      }    	
    }catch(Exception e){
    	e.printStackTrace();
    }finally{
        if (localCursor != null) {
          try{
        	  localCursor.close();
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    }    
    return localUserInfo;
  }

  /**
   * Returns every row in cursor order. If reading fails partway, the rows read so far are still
   * returned.
   */
  public final List queryAllUserInfo()
  {
    Logger.debug("UserInfoTableManager", "queryAllUserInfo");
    ArrayList localArrayList = new ArrayList();

    Cursor localCursor = this.dbHelper.queryWhere("user_info", null);

    try{
    	int i = localCursor.getCount();

        // The loop runs on the row count, not on the moveToNext result. An empty table yields an
        // empty list.
        for (localCursor.moveToFirst(); i > 0; --i){
	        UserInfo localUserInfo = new UserInfo();
	        localUserInfo.qq = localCursor.getString(localCursor.getColumnIndex("qq"));
	        localUserInfo.imgurl = localCursor.getString(localCursor.getColumnIndex("imgurl"));
	        localUserInfo.avatarData = localCursor.getBlob(localCursor.getColumnIndex("imgarr"));
	        localUserInfo.nickname = localCursor.getString(localCursor.getColumnIndex("nickname"));
	        localUserInfo.token = localCursor.getString(localCursor.getColumnIndex("sid"));
	        localArrayList.add(localUserInfo);
	        localCursor.moveToNext();
      }    	
    }catch(Exception e){
    	e.printStackTrace();
    }finally{
        if (localCursor != null) {
          try{
        	  localCursor.close();
          }catch(Exception e){
        	  e.printStackTrace();
          }
        }
    }
    
    return localArrayList;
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

  public final boolean hasUserInfo(String qq)
  {
    boolean has = false;
    Logger.debug("UserInfoTableManager", "queryInfo qq = " + qq);

    // Only qq is selected, since just the existence of a row matters.
    Cursor localCursor = this.dbHelper.query("user_info", new String[] { "qq" }, "qq=?", new String[] { qq });
    
    // A null cursor counts as no row.
    if(localCursor != null){
    	if(localCursor.getCount() > 0)
    		has = true;
    	localCursor.close();
    }
    
    return has;
  }
}
