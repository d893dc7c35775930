/*
 * Stores game download progress and installed-game records in a local SQLite database with two
 * tables, one for installed games and one for downloads. Each public method gets the shared
 * AppDbHelper singleton, opens the database, runs one query or write, and catches its own
 * exceptions. Callers therefore see null, false, -1 or no change instead of an exception, except
 * where the database is opened outside a try. Reads of the installed table go through two private
 * query helpers that build DownloadRecord objects, and reads of the download table build
 * GPDownloadItemInput objects in queryDownloadList or through DownloadItemMapper. Deletes that can
 * touch several rows run inside a transaction.
 */
package com.bridetra.platform.single.gameplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.DownloadRecord;
import com.bridetra.platform.single.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements DownloadStore over the two tables: the record methods work on the installed table
 * with DownloadRecord, and the item methods work on the download table with GPDownloadItemInput.
 */
public class AppDaoImpl implements DownloadStore {

	/**
	 * Context handed to AppDbHelper.getInstance; only the call that first creates the singleton
	 * actually uses it, and resolvePath passes its own argument instead.
	 */
	private Context context;
	
	private static final String dbName = "gp_app.db";
	/**
	 * Version given to SQLiteOpenHelper; raising it makes the helper call onUpgrade with the
	 * stored and new versions, so each new step needs a case in upgradeToVersion.
	 */
	private static final int dbVersion = 2;
	/**
	 * Equal to dbVersion, so onCreate runs only the version-2 step, which creates both tables.
	 */
	private static final int schemaVersion = dbVersion;
	
	/**
	 * Installed table, where game_id is UNIQUE NOT NULL.
	 */
	private static final String installedTable = "gp_installed_list";
	/**
	 * Download table, where game_id carries no constraint and can repeat.
	 */
	private static final String downloadTable = "gp_download_list";
	
	// column names
	private static final String colId = "_id";
	private static final String colIconUrl = "icon_url";
	private static final String colGameId = "game_id";
	private static final String colPackageName = "package_name";
	private static final String colDisplayName = "display_name";
	private static final String colSaveName = "save_name";
	private static final String colLocalPath = "local_path";
	private static final String colVersionInt = "version_int";
	private static final String colVersion = "version";
	private static final String colDownloadUrl = "download_url";
	private static final String colSize = "size";
	private static final String colDlState = "dl_state";
	private static final String colCurrent = "current";
	private static final String colTotal = "total";
	private static final String colInstalledDate = "installed_date";
	private static final String colDownloadDate = "download_date";
	private static final String colPromotion = "promotion";
	private static final String colBgUrl = "bgurl";
	private static final String colAutoInstall = "autoinstall";
	private static final String colReplaceOther = "replace_other";
	private static final String colIsCellularable = "iscellularable";
	private static final String colPushIcon = "pushicon";
	private static final String colPushBg ="pushbg";	 

	
	private Logger log = Logger.getLogger(AppDaoImpl.class.getSimpleName());
	
	/**
	 * Only keeps the context; the database is opened lazily by each method through the helper.
	 */
	public AppDaoImpl(Context context) {
        this.context = context;
    }

	/**
	 * Writes the record into the installed table with replace, which relies on the UNIQUE game_id
	 * column: an existing row with the same game id is deleted and a new one inserted, so the row
	 * gets a new _id. Errors are printed and dropped, and nothing is returned.
	 */
	@Override
	public void saveRecord(DownloadRecord record) {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = null;
    	try {
    		db = helper.getWritableDatabase();
    		ContentValues values = new ContentValues();
    		values.put(colGameId, record.getGameId());
    		values.put(colDisplayName, record.getDisplayName());
    		values.put(colDownloadUrl, record.getDownloadUrl());
    		values.put(colPackageName, record.getPackageName());
    		values.put(colVersion, record.getVersion());
    		values.put(colVersionInt, record.getVersionInt());
    		values.put(colSize, record.getSize());
    		values.put(colInstalledDate, record.getInstalledDate());
    		
    		db.replace(installedTable, null, values);
    		values.clear();
    	}catch(Exception e) {
    		e.printStackTrace();	
    	}
	}

	/**
	 * Reads and then removes an installed record in one transaction, matching the argument against
	 * package_name for both the lookup and the delete. The record read before the delete is
	 * returned. On an exception the transaction ends without being marked successful, so the
	 * delete is rolled back and null is returned.
	 */
	@Override
	public DownloadRecord findRecord(String gameId) {
		DownloadRecord record = null;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			// beginTransactionNonExclusive exists only from API 11 (Honeycomb), so older devices
			// fall back to an exclusive transaction.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				db.beginTransactionNonExclusive();
			} else {
				db.beginTransaction();
			}
			
            record = findRecordByName(gameId);
            db.delete(installedTable, colPackageName + "= ?", new String[] { gameId });  
            db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
           // endTransaction runs only when the database was opened and is still open.
           if(db!=null&&db.isOpen()){
        	   db.endTransaction();
           }  
        }
		return record;
	}

	/**
	 * Looks up the installed row whose package_name equals name; returns null when none matches or
	 * when the query fails.
	 */
	@Override
	public DownloadRecord findRecordByName(String name) {
		DownloadRecord record = null;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getReadableDatabase();
    		record =  queryInstalledByPackage(db,name);
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    	return record;
	}

	/**
	 * Passing null to queryInstalledList drops the IN filter, so every installed row comes back
	 * sorted by display name. An empty table gives an empty list, and an error gives null.
	 */
	@Override
	public List<DownloadRecord> getAllRecords() {
		List<DownloadRecord> records = null;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getReadableDatabase();
    		records =  queryInstalledList(db,null);
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	} 
    	
    	return records;
	}

	/**
	 * Adds a download row, or updates the stored one when the game id is already present, since
	 * the table itself does not enforce unique game ids. Returns the new row id from insert, the
	 * updateItem result, or -1 for a null entity or an exception.
	 */
	@Override
	public long insertItem(GPDownloadItemInput entity) {
		if( null == entity ){
			log.error("app == null");
			return -1;
		}
		
		if(containsItem( entity.getGameId() )){
			log.error("下载文件已经存在:" + entity.getGameId() + "  "+entity.getDisplayName());
			// In this branch the result is the number of rows updateItem changed, not a row id;
			// one matching row gives 1.
			return updateItem(entity);
		} else {
			log.error("下载文件不存在:" + entity.getGameId() + "  "+entity.getDisplayName());
		}
		
		long rowId = -1;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(colGameId, entity.getGameId());
			values.put(colDisplayName, entity.getDisplayName());
			values.put(colIconUrl, entity.getIconUrl());
			values.put(colDownloadUrl, entity.getDownloadUrl());
			values.put(colPackageName, entity.getPackageName());
			values.put(colLocalPath,entity.getLocalPath());
			values.put(colSaveName, entity.getSaveName());
			values.put(colSize, entity.getSize());
			values.put(colVersion, entity.getVersion());
			values.put(colVersionInt, entity.getVersionInt());
			values.put(colCurrent, entity.getCurrent());
			values.put(colTotal, entity.getTotal());
			values.put(colDlState, entity.getDlState());
			// download_date is the current time in milliseconds; the download-table queries sort
			// on it, so the latest write comes first.
			values.put(colDownloadDate, System.currentTimeMillis());
			values.put(colPromotion,entity.getPromotion());
			values.put(colBgUrl,entity.getBgUrl());
			values.put(colAutoInstall,entity.getAutoInstall());
			values.put(colReplaceOther,entity.getReplaceOther());
			values.put(colIsCellularable,entity.getIsCellularable());
			values.put(colPushIcon, entity.getPushIcon());
			values.put(colPushBg, entity.getPushBg());
			
			// insert reports a rejected row by returning -1 rather than throwing, and that value
			// is passed on.
			rowId = db.insert(downloadTable, null, values);
			log.debug("[AppDaoImpl#addDownloadGame]rowId:" + rowId);
			values.clear();
			log.debug("addDownloadGame db,rowId:" + rowId);
		}
		catch(Exception e) {
    		e.printStackTrace();	
    		return -1;
    	}
		return rowId;
	}

	/**
	 * Overwrites every stored column except game_id on all rows with the entity's game id and
	 * refreshes download_date. The result is the count of rows changed: 0 when none match, or -1
	 * for a null entity or an exception.
	 */
	@Override
	public long updateItem(GPDownloadItemInput entity) {
		if( null == entity ){
			return -1;
		}
		
		long rowId = -1;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
		try{
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(colAutoInstall, entity.getAutoInstall());
			values.put(colBgUrl, entity.getBgUrl());
			values.put(colCurrent, entity.getCurrent());
			values.put(colDownloadDate, System.currentTimeMillis());
			values.put(colDownloadUrl, entity.getDownloadUrl());
			values.put(colDisplayName, entity.getDisplayName());
			values.put(colIconUrl, entity.getIconUrl());
			values.put(colIsCellularable, entity.getIsCellularable());
			values.put(colLocalPath, entity.getLocalPath());
			values.put(colPackageName, entity.getPackageName());
			values.put(colPromotion, entity.getPromotion());
			values.put(colReplaceOther, entity.getReplaceOther());
			values.put(colSaveName, entity.getSaveName());
			values.put(colSize, entity.getSize());
			values.put(colDlState, entity.getDlState());
			values.put(colTotal, entity.getTotal());
			values.put(colVersion, entity.getVersion());
			values.put(colVersionInt, entity.getVersionInt());
			values.put(colPushIcon, entity.getPushIcon());
			values.put(colPushBg, entity.getPushBg());
			rowId = db.update(downloadTable, values, colGameId + "=?", new String[] {entity.getGameId()});
			values.clear();
		}
		catch(Exception e) {
    		e.printStackTrace();
    		log.error("更新数据库出错！" + e.toString());	
    	}
		return rowId;
	}

	@Override
	public boolean containsItem(String itemId) {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
    	Cursor c = null;
		try {
			db = helper.getReadableDatabase(); 
        	c = db.query(downloadTable, 
    	             new String[] {colCurrent, colPackageName,
        	    			colGameId, colDisplayName, colIconUrl,
        	    			colVersion, colVersionInt, colLocalPath, colSize,
        	    			colDownloadUrl, colSaveName, colDlState,colTotal,
        	    			colDownloadDate, colPromotion,
        	    			colBgUrl, colAutoInstall, 
        	    			colReplaceOther,colIsCellularable,colPushIcon,colPushBg}, 
        	        colGameId + "=? ", new String[] {itemId}, null, null, colDownloadDate + " DESC");
        	return c.moveToFirst();
		} catch(Exception e) {
			log.error("检查是否存在下载记录失败！" + e.toString());
		} finally {
			// Runs after the return in the try as well, so the cursor is closed on every path.
			if(null != c && !c.isClosed()) {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Returns all download rows through queryDownloadList; null if opening or querying fails.
	 */
	@Override
	public List<GPDownloadItemInput> getAllItems() {
		List<GPDownloadItemInput> items = null;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
    	SQLiteDatabase db = null;
    	try {
    		db = helper.getReadableDatabase();
    		items =  queryDownloadList(db);
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    	} 
    	return items;
	}

	/**
	 * Maps the download row with this game id that has the largest download_date, so when several
	 * rows share a game id, the most recently written one wins. The database is opened before the
	 * try, so a failure to open reaches the caller, while query errors give null.
	 */
	@Override
	public GPDownloadItemInput getItem(String itemId) {
		GPDownloadItemInput item = null;
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = helper.getReadableDatabase();  
		Cursor c = null;
		try {  
			c = db.query(downloadTable, 
	    	             new String[] {colCurrent, colPackageName,
	        	    			colGameId, colDisplayName, colIconUrl,
	        	    			colVersion, colVersionInt, colLocalPath, colSize,
	        	    			colDownloadUrl, colSaveName, colDlState,colTotal,
	        	    			colDownloadDate, colPromotion,
	 	        	    		colBgUrl, colAutoInstall, 
	 	        	    		colReplaceOther,colIsCellularable,colPushIcon,colPushBg},
	        	    		colGameId + "=? ", new String[] {itemId}, null, null, colDownloadDate + " DESC");
			
			// The two tests together hold only for a count of zero, so any match goes on to the
			// mapper.
			if( c.getCount() <= 1 && c.getCount() == 0) {
				return item;
			}
			
			c.moveToFirst();
			item =  DownloadItemMapper.fromCursor(c);
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(null != c && !c.isClosed()) {
    			c.close();
    		}
    	}
		return item;
	}
	
	/**
	 * Finds download rows for the package whose dl_state is 1, returns the first row's local_path
	 * and removes every row matching both conditions. A second call for the same package therefore
	 * returns null. The helper is looked up with the context argument, which matters only if the
	 * singleton does not exist yet.
	 */
	@Override
	public String resolvePath(Context context, String packageName) {
		AppDbHelper helper = AppDbHelper.getInstance(context);
		SQLiteDatabase db = helper.getWritableDatabase();  
		Cursor c = null;
		String retsultPath = null;
		try {  
			String[] columns = new String[]{colLocalPath};

			String whereClause = colPackageName + "=? and "+colDlState+"=? ";

			// Bound arguments are text; SQLite applies the INTEGER affinity of dl_state to the
			// compared value, so "1" matches a stored integer 1.
			String[] whereArgs = new String[]{packageName, "1"};

			c = db.query(downloadTable, columns
					,whereClause/*查询包名*/, whereArgs/*匹配参数*/,
					null, null,null);

			// The two tests together hold only for a count of zero, in which case null is returned
			// and nothing is deleted.
			if( c.getCount() <= 1 && c.getCount() == 0) {
				return retsultPath;
			}

			int index = c.getColumnIndex(colLocalPath);
			c.moveToFirst();

			String localPath = c.getString(index);

			// Uses the same clause and arguments as the query, so it removes exactly the rows that
			// were matched, including any beyond the first.
			db.delete(downloadTable, whereClause, whereArgs);

			retsultPath = localPath;

		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(null != c && !c.isClosed()) {
				c.close();
			}
		}
		return retsultPath;
	}
	
	/**
	 * Sets dl_state only on rows matching both the package name and the game id; when nothing
	 * matches, no row changes and no error is raised.
	 */
	@Override
	public void saveItemInfo(String itemId,String packageName,int dlState) {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
        SQLiteDatabase db = null;   
        try {    
            db = helper.getWritableDatabase();  
            ContentValues values = new ContentValues();          
            values.put(colDlState, dlState);   
            db.update(downloadTable, values, colPackageName+"=? AND " + colGameId+"=?", new String[] { packageName,String.valueOf(itemId)});  
            values.clear();
        } catch (Exception e) {    
            e.printStackTrace();    
        }  
	}

	/**
	 * Removes download rows for each id in one transaction. Each long becomes its decimal text, so
	 * 42 becomes "42", which is compared with the text game_id column. If a delete throws before
	 * setTransactionSuccessful, the inner finally ends the transaction and the whole batch is
	 * rolled back, and the outer catch then swallows the exception.
	 */
	@Override
	public void deleteItems(long... itemIds) {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = null;
		try{
			 db = helper.getWritableDatabase();  
			try{
	           	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	           		db.beginTransactionNonExclusive();
	           	} else {
	           		db.beginTransaction();
	           	}
	           	for (long itemId : itemIds) {
	           		db.delete(downloadTable, colGameId+"=?", new String[] { String.valueOf(itemId) });
	           	}
	           	db.setTransactionSuccessful();
	       	}
	       	finally 
	       	{
	       		db.endTransaction();
	       	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Empties the download table inside a transaction; the installed table is left as is.
	 */
	@Override
	public void clearItems() {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = null;
		try{
			 db = helper.getWritableDatabase();  
			try
	       	{
	           	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	           		db.beginTransactionNonExclusive();
	           	} else {
	           		db.beginTransaction();
	           	}
	           	db.delete(downloadTable, null, null);
	           	db.setTransactionSuccessful();
	       	}
	       	finally {
	       		db.endTransaction();
	       	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes every download row whose download_url equals the argument, inside a transaction that
	 * the finally block ends. On an exception the transaction is not marked successful, so the
	 * delete is rolled back.
	 */
	@Override
	public void deleteItem(String downloadUrl) {
		AppDbHelper helper = AppDbHelper.getInstance(this.context);
		SQLiteDatabase db = null;
		try{
			 db = helper.getWritableDatabase();  
	         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        	db.beginTransactionNonExclusive();
	         } else {
	        	 db.beginTransaction();
	         }

	         db = helper.getWritableDatabase();

			db.delete(downloadTable, colDownloadUrl+ "=? ", new String[] { downloadUrl });

			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
			return;
		} finally {
			if(db != null) {
				db.endTransaction();
			}
		}
	}

	/**
	 * Builds a raw SELECT over the installed table that aliases game_id to game_id1 and reads the
	 * value back through that alias. Only the first matching row is mapped, and no match or any
	 * exception gives null. The cursor is closed in finally on every path.
	 */
	private DownloadRecord queryInstalledByPackage (SQLiteDatabase db,String packageName) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");		
		sql.append(installedTable + "." + colPackageName + " AS " + colPackageName + ","); 
		sql.append(colDisplayName + ","); 
		sql.append(colInstalledDate + ","); 
		sql.append(colVersion + ","); 
		sql.append(colVersionInt + ","); 
		sql.append(colSize + ","); 
		sql.append(colDownloadUrl + ","); 
		// The alias text must stay equal to the name passed to getColumnIndex below, or the game
		// id lookup will not find its column.
		sql.append(colGameId + " AS " + colGameId + "1"); 
		sql.append(" FROM " + installedTable);
    	sql.append(" WHERE "); 
    	sql.append(" "+colPackageName + "=?"); 
    	  
    	Cursor c = null;
    	try {  
    		c = db.rawQuery(sql.toString(), new String[] { packageName });
    			    		
    		int name = c.getColumnIndex(colDisplayName);
    		int installed_date = c.getColumnIndex(colInstalledDate);
    		int version = c.getColumnIndex(colVersion);
    		int version_int = c.getColumnIndex(colVersionInt);
    		int game_id = c.getColumnIndex(colGameId + "1");
    		int size = c.getColumnIndex(colSize);
    		int download_url = c.getColumnIndex(colDownloadUrl);
    		
    		// Column indexes are resolved before this check; with zero rows, null is returned
    		// before any row is read.
    		if(c.getCount() == 0) {
			     return null;
    		}

    		String display_name = "";
    		String gameId = "";
    		long installedDate = 0;
    		String lastVersion = "";
    		int lastVersionInt = 0;
    		long appSize = 0L;
    		String downloadUrl = "";
    		
		    c.moveToFirst();
    		display_name = c.getString(name);
    		gameId = c.getString(game_id);
    		installedDate = c.getLong(installed_date);
    		lastVersion = c.getString(version);
    		lastVersionInt = c.getInt(version_int);
    		appSize = c.getLong(size);
    		downloadUrl = c.getString(download_url);
    		
    		// The record's package name is the argument itself, not a value read back from the
    		// row.
    		return new DownloadRecord(gameId, display_name, packageName, downloadUrl,
    				lastVersion, lastVersionInt, installedDate,appSize);
    		
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(null != c && !c.isClosed()) {
    			c.close();
    		}
    	}
		return null;
    }
	
    /**
     * Reads installed rows sorted by display name ascending, limited to the package names in the
     * list when it is non-empty. A null or empty list means no filter. Returns an empty list when
     * no row matches and null on an exception.
     */
    private List<DownloadRecord> queryInstalledList(SQLiteDatabase db, List<String> gameIds) {
    	String[] columns = new String[] 
    			{colGameId, colDisplayName, 
				colPackageName, colDownloadUrl,
    			colVersion, colVersionInt, 
    			colSize,colInstalledDate};
    	
    	StringBuffer buf = null;
    	
    	String[] params = null;
    	// For a list of three names, the loop builds "package_name IN (?,?,?)" and fills params
    	// with the names in list order, one placeholder per value.
    	if(null != gameIds && 0 != gameIds.size()) {
    		buf = new StringBuffer();
        	buf.append(colPackageName + " IN (");
        	final int size = gameIds.size();
        	params = new String[size];
        	for(int i = 0; i < size; i++) {
        		//判断如果是最后一条则append ?)
        		if(i == size - 1) {
        			buf.append("?)");
        		} else {
        			buf.append("?,");
        		}
        		params[i] = gameIds.get(i);
        	}
    	}
    	Cursor c = null;
    	try {  
    		if(gameIds == null || gameIds.size() == 0) {
    			c = db.query(installedTable, columns, null, null, 
                        null, null, colDisplayName + " ASC", null);    	      
    		} else {
    			c = db.query(installedTable, columns, buf.toString(), params, 
                        null, null, colDisplayName + " ASC", null); 
    		}
    		
    		int package_name = c.getColumnIndex(colPackageName);
    		int name = c.getColumnIndex(colDisplayName);
    		int installed_date = c.getColumnIndex(colInstalledDate);
    		int version = c.getColumnIndex(colVersion);
    		int version_int = c.getColumnIndex(colVersionInt);
    		int game_id = c.getColumnIndex(colGameId);
    		int size = c.getColumnIndex(colSize);
    		int download_url = c.getColumnIndex(colDownloadUrl);
    		
    		final int count = c.getCount();
    		if(count == 0) {
    			return new ArrayList<DownloadRecord>();
    		}
    		List<DownloadRecord> items = new ArrayList<DownloadRecord>(count);
    		String display_name = "";
    		String packageName = "";
    		String gameId = "";
    		long installedDate = 0;
    		String lastVersion = "";
    		int lastVersionInt = 0;
    		long appSize = 0L;
    		String downloadUrl = "";
    		// The cursor starts before the first row, so moveToNext visits each row exactly once.
    		while (c.moveToNext()) {
    			display_name = c.getString(name);
    			gameId = c.getString(game_id);
    			packageName = c.getString(package_name);
    			installedDate = c.getLong(installed_date);
    			lastVersion = c.getString(version);
    			lastVersionInt = c.getInt(version_int);
    			appSize = c.getLong(size);
    			downloadUrl = c.getString(download_url);
	              
    			DownloadRecord g = new DownloadRecord(gameId, display_name, packageName, downloadUrl,
    					lastVersion, lastVersionInt, installedDate,appSize);
	            items.add(g);
    		}  
    		return items;
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(null != c && !c.isClosed()) {
    			c.close();
    		}
    	}
    	return null;
    }
	
    /**
     * Reads every download row, newest download_date first, and maps each one to a
     * GPDownloadItemInput with the same argument order as DownloadItemMapper.fromCursor. An empty
     * table gives an empty list, and an exception gives null.
     */
    private List<GPDownloadItemInput> queryDownloadList(SQLiteDatabase db) {
    	String[] columns = new String[]       
                {colCurrent, colPackageName,
    			colGameId, colDisplayName, colIconUrl,
    			colVersion, colVersionInt, colLocalPath, colSize,
    			colDownloadUrl, colSaveName, colDlState,colTotal,
    			colDownloadDate, colPromotion,
    			colBgUrl, colAutoInstall, 
    			colReplaceOther,colIsCellularable,colPushIcon,colPushBg}; 
    	Cursor c = null;
    	try {  
    	      c = db.query(downloadTable, columns, null, null, 
                      null, null, colDownloadDate + " DESC");
	      
	          int current = c.getColumnIndex(colCurrent);
	          int downloadUrl = c.getColumnIndex(colDownloadUrl);
	          int gameId = c.getColumnIndex(colGameId);
	          int displayName = c.getColumnIndex(colDisplayName);
	          int iconUrl = c.getColumnIndex(colIconUrl);
	          int localPath = c.getColumnIndex(colLocalPath);
	          int saveName = c.getColumnIndex(colSaveName);
	          int packageName = c.getColumnIndex(colPackageName);
	          int dlState = c.getColumnIndex(colDlState);
	          int size = c.getColumnIndex(colSize);
	          int total = c.getColumnIndex(colTotal);
	          int versionName = c.getColumnIndex(colVersion);
	          int versionCode = c.getColumnIndex(colVersionInt);
	          int bgUrl = c.getColumnIndex(colBgUrl);
	          int promotion = c.getColumnIndex(colPromotion);
	          int autoInstall = c.getColumnIndex(colAutoInstall);
	          int replaceOther = c.getColumnIndex(colReplaceOther);	          
	          int isCellularable = c.getColumnIndex(colIsCellularable);
	          int pushicon = c.getColumnIndex(colPushIcon);
	          int pushbg = c.getColumnIndex(colPushBg);
	          
	          // Sized from the row count so the list needs no growth while the loop fills it.
	          List<GPDownloadItemInput> items = new ArrayList<GPDownloadItemInput>(c.getCount());
	          while (c.moveToNext()) {
	              String dl_logo = c.getString(iconUrl);            
	              String dl_id = c.getString(gameId);            
	              String package_name = c.getString(packageName);
	              String name = c.getString(displayName);
	              String saveNameStr = c.getString(saveName);
	              String local_name = c.getString(localPath);
	              int versionCodeRet = c.getInt(versionCode);
	              String versionNameRet = c.getString(versionName);
	              String dl_url = c.getString(downloadUrl);
	              // size, current and total are read as long, so values above
	              // Integer.MAX_VALUE keep their full value.
	              long fileLength = c.getLong(size);
	              int dl_state = c.getInt(dlState);
	              long index = c.getLong(current);
	              long totalSize = c.getLong(total);
	              String bg_url = c.getString(bgUrl);
	              String extendinfo = c.getString(promotion);
	              int atuoInstaller = c.getInt(autoInstall);
	              int replace = c.getInt(replaceOther);
	              int cellularable = c.getInt(isCellularable);
	              String pushIcon = c.getString(pushicon);
	              String pushBg = c.getString(pushbg);
	              // Argument order must follow the GPDownloadItemInput constructor; the promotion
	              // value comes before the background URL, and the last two arguments are fixed
	              // here.
	              GPDownloadItemInput dl = new GPDownloadItemInput(dl_logo, dl_id,
	                      package_name, name, saveNameStr, local_name, versionCodeRet, versionNameRet,
	                      dl_url, fileLength, dl_state, index, totalSize,
	                      extendinfo,bg_url,atuoInstaller,replace,cellularable,pushIcon,pushBg,0,null);
	              
	              items.add(dl);
	          } 
	          return items;
    	} catch(Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(null != c && !c.isClosed()) {
    			c.close();
    		}
    	}
    	return null;
    }
	
	/**
	 * Maps the cursor's current row to a GPDownloadItemInput without moving the cursor, so the
	 * caller must position it first, as getItem does with moveToFirst. Its column names repeat the
	 * outer ones and must stay equal to the schema in AppDbHelper, since getColumnIndex returns -1
	 * for a name the cursor lacks.
	 */
	static class DownloadItemMapper 
	{
		private static final String colId = "_id";
	    private static final String colIconUrl = "icon_url";
	    private static final String colGameId = "game_id";
	    private static final String colPackageName = "package_name";
	    private static final String colDisplayName = "display_name";
	    private static final String colSaveName = "save_name";
	    private static final String colLocalPath = "local_path";
	    private static final String colVersionInt = "version_int";
	    private static final String colVersion = "version";
	    private static final String colDownloadUrl = "download_url";
	    private static final String colSize = "size";
	    private static final String colDlState = "dl_state";
	    private static final String colCurrent = "current";
	    private static final String colTotal = "total";
	    private static final String colDownloadDate = "download_date";
	    private static final String colPromotion = "promotion";
		private static final String colBgUrl = "bgurl";
		private static final String colAutoInstall = "autoinstall";
		private static final String colReplaceOther = "replace_other";
		private static final String colIsCellularable = "iscellularable";
	    private static final String colPushIcon = "pushicon";
	    private static final String colPushBg = "pushbg";
		
		private static GPDownloadItemInput fromCursor(Cursor c) 
		{
			int current = c.getColumnIndex(colCurrent);
	          int downloadUrl = c.getColumnIndex(colDownloadUrl);
	          int gameId = c.getColumnIndex(colGameId);
	          int displayName = c.getColumnIndex(colDisplayName);
	          int iconUrl = c.getColumnIndex(colIconUrl);
	          int localPath = c.getColumnIndex(colLocalPath);
	          int saveName = c.getColumnIndex(colSaveName);
	          int packageName = c.getColumnIndex(colPackageName);
	          int dlState = c.getColumnIndex(colDlState);
	          int size = c.getColumnIndex(colSize);
	          int total = c.getColumnIndex(colTotal);
	          int versionName = c.getColumnIndex(colVersion);
	          int versionCode = c.getColumnIndex(colVersionInt);
	          int bgUrl = c.getColumnIndex(colBgUrl);
	          int promotion = c.getColumnIndex(colPromotion);
	          int autoInstall = c.getColumnIndex(colAutoInstall);
	          int replaceOther = c.getColumnIndex(colReplaceOther);	          
	          int isCellularable = c.getColumnIndex(colIsCellularable);
	          int pushicon = c.getColumnIndex(colPushIcon);
	          int pushbg = c.getColumnIndex(colPushBg);

	          String dl_logo = c.getString(iconUrl);            
	          String dl_id = c.getString(gameId);            
	          String package_name = c.getString(packageName);
	          String name = c.getString(displayName);
	          String saveNameStr = c.getString(saveName);
	          String local_name = c.getString(localPath);
	          int versionCodeRet = c.getInt(versionCode);
	          String versionNameRet = c.getString(versionName);
	          String dl_url = c.getString(downloadUrl);
	          // These fields are read as long, as in queryDownloadList, so they keep their full
	          // value.
	          long fileLength = c.getLong(size);
	          int dl_state = c.getInt(dlState);
	          long index = c.getLong(current);
	          long totalSize = c.getLong(total);
	          String bg_url = c.getString(bgUrl);
	          String extendinfo = c.getString(promotion);
	          int atuoInstaller = c.getInt(autoInstall);
	          int replace = c.getInt(replaceOther);
	          int cellularable = c.getInt(isCellularable);
	          String pushIcon = c.getString(pushicon);
	          String pushBg = c.getString(pushbg);
	  
			return new GPDownloadItemInput(dl_logo, dl_id, package_name, name,
					saveNameStr, local_name, versionCodeRet, versionNameRet,
					dl_url, fileLength, dl_state, index, totalSize,
					extendinfo,bg_url,atuoInstaller,replace,cellularable,pushIcon,pushBg,0,null);
		}
	}
	
	/**
	 * Holds the installed-table column names, matching those used in CREATE_INSTALLED_TABLE.
	 */
	static class InstalledColumns {
		
		private static final String colId = "_id";
	    private static final String colGameId = "game_id";
	    private static final String colDisplayName = "display_name";
	    private static final String colPackageName = "package_name";
	    private static final String colVersionInt = "version_int";
	    private static final String colVersion = "version";
	    private static final String colDownloadUrl = "download_url";
	    private static final String colSize = "size";
	    private static final String colInstalledDate = "installed_date";
	}
	/**
	 * Opens gp_app.db and creates its two tables. Every DAO method goes through the one shared
	 * instance, so they all work on the same database object.
	 */
	public static class AppDbHelper extends SQLiteOpenHelper {
        static AppDbHelper instance = null;

        /**
         * Creates the shared helper on first use; synchronized so that concurrent first calls
         * build only one. The context from that first call stays with the helper.
         */
        public static synchronized AppDbHelper getInstance(Context context) {
            if(instance == null) {
            	instance = new AppDbHelper(context);
            }
            return instance;
        }

        /**
         * Replaces the shared helper with a new one built from the given context; later
         * getInstance calls return the new one.
         */
        static synchronized AppDbHelper resetInstance(Context context) {
        	instance = new AppDbHelper(context);
            return instance;
        }

        /**
         * game_id is UNIQUE NOT NULL here, which is what saveRecord's replace depends on to
         * overwrite rather than duplicate.
         */
        private static final String CREATE_INSTALLED_TABLE = 
        		"CREATE TABLE IF NOT EXISTS " + installedTable + " ("
 		        + colId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
 		        + colGameId + " TEXT UNIQUE NOT NULL,"
 		        + colDisplayName + " TEXT,"
 		        + colDownloadUrl + " TEXT,"
 		        + colPackageName + " TEXT,"
 		        + colVersion + " TEXT,"
 		        + colVersionInt + " INTEGER,"
 		        + colSize + " INTEGER,"
 		        + colInstalledDate + " INTEGER"
 		        + " )";
        
        /**
         * game_id has no unique constraint, so duplicates are possible at this level; insertItem
         * guards against them by calling containsItem first. Column defaults apply only when an
         * insert leaves that column out.
         */
        private static final String CREATE_DOWNLOAD_TABLE = 
        		"CREATE TABLE IF NOT EXISTS " + downloadTable + " ("
    		        + colId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
    		        + colGameId + " TEXT ,"
    		        + colDisplayName + " TEXT,"
    		        + colIconUrl + " TEXT,"
    		        + colDownloadUrl + " TEXT,"
    		        + colPackageName + " TEXT,"
    		        + colLocalPath + " TEXT,"
    		        + colSaveName + " TEXT,"
    		        + colSize + " INTEGER,"
    		        + colVersion + " TEXT,"
    		        + colVersionInt + " INTEGER,"
    		        + colCurrent + " INTEGER DEFAULT 0,"
    		        + colTotal + " INTEGER DEFAULT 0,"
    		        + colDlState + " INTEGER,"
    		        + colDownloadDate + " INTEGER,"
    		        + colPromotion + " TEXT,"
    		        + colBgUrl + " TEXT,"
    		        + colAutoInstall + " INTEGER DEFAULT 1,"
    		        + colReplaceOther + " INTEGER DEFAULT 0,"
    		        + colIsCellularable + " INTEGER DEFAULT 0,"
    		        + colPushIcon + " TEXT,"
    		        + colPushBg + " TEXT"
    		        + " )";
        
        public AppDbHelper(Context context) {
        	super(context, dbName, null, dbVersion);
        }

        /**
         * A new database runs the same step list as an upgrade from schemaVersion to itself, that
         * is only step 2, which creates both tables.
         */
        public void onCreate(SQLiteDatabase db) {
        	onUpgrade(db, schemaVersion, schemaVersion);
        }

        @Override 
        public void onUpgrade(SQLiteDatabase db, int oldVersion, 
                int newVersion) {
        	// Steps run from oldVersion through newVersion inclusive, so the step for oldVersion
        	// runs again. For example, going from 2 to 3 runs step 2, which creates tables only if
        	// missing, and then step 3.
        	for(int version = oldVersion; version <= newVersion; version++) {
        		upgradeToVersion(db, version);
        	}
        }

    	/**
    	 * Steps 3 to 5 make no changes. Any other version throws IllegalStateException from inside
    	 * onCreate or onUpgrade, so opening the database fails.
    	 */
    	private void upgradeToVersion(SQLiteDatabase db, int version) {
    		switch (version) {
    		case 2:
    			createTables(db);
    			break;
    		case 3:
    			break;
    		case 4:
    			break;
    		case 5:
    			break;
    		default:
    			throw new IllegalStateException(
                        "Don't know how to upgrade to " + version);
    		}
    	}

        /**
         * Both statements use IF NOT EXISTS, so running them on a database that already has the
         * tables leaves the tables and their rows unchanged.
         */
        private void createTables(SQLiteDatabase db) {
        	db.execSQL(CREATE_INSTALLED_TABLE);
        	db.execSQL(CREATE_DOWNLOAD_TABLE);
        }
    } 
}
