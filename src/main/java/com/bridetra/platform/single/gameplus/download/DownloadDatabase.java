/*
 * Keeps game download records in one SQLite table and maps its rows to and from
 * GPDownloadItemInput. Each public method is synchronized on this object, gets the shared
 * DownloadDbHelper through getInstance, opens a readable or writable database and then runs one
 * query, insert, update or delete. addDownload calls hasDownload first and goes to updateDownload
 * when a row for the game id already exists. Single-row reads go through DownloadRowMapper, while
 * listByFlag maps rows in its own loop. Failures are caught and logged, and the caller gets null,
 * false or -1 instead of an exception.
 */
package com.bridetra.platform.single.gameplus.download;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns off lint's API-level checks for the whole class, so calls that need a newer platform than
 * the minimum are not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class DownloadDatabase implements DownloadRecords
{
    /**
     * Context handed to DownloadDbHelper.getInstance by most methods; queryByGameId(Context,
     * String) and removeAndGetLocalPath use their own context argument instead.
     */
    private Context appContext;
    /**
     * Passed as the database name to SQLiteOpenHelper, and put in front of the step number in the
     * message of the upgrade exception.
     */
    private static final String blankText1 = "";
    /**
     * onUpgrade compares the step against this to stop the loop once that step has run.
     */
    private static final int versionV2 = 2;
    /**
     * Schema version given to SQLiteOpenHelper; raising it makes the next open call onUpgrade,
     * whose loop then calls upgradeStep with the new number.
     */
    private static final int versionV3 = 3;

    /**
     * Only stores the context; no database is opened until a query or write method runs.
     */
    public DownloadDatabase(Context context)
    {
        this.appContext = context;
    }

    private Logger log = Logger.getLogger(DownloadDatabase.class.getSimpleName());



    /** 下载记录用的表名字 */
    private static final String tableName = "gp_download_list";

    /**
     * Used for every entry of the projections in hasDownload and queryByFlag, and as the column
     * looked up for the bg value in both mappers.
     */
    private static final String blankText2 = "";

    /** 下载记录用的 gameicon url column */
    private static final String iconUrlColumn = "icon_url";

    /** 下载记录用的 gameId column */
    private static final String gameIdColumn = "game_id";

    /** 下载记录用的 gamepackagename column */
    private static final String packageNameColumn = "package_name";

    /** 下载记录用的 game displayname column */
    private static final String displayNameColumn = "display_name";

    /** 下载记录用的 savename column */
    private static final String saveNameColumn = "save_name";

    /** 下载记录用的 localpath column */
    private static final String localPathColumn = "local_path";

    /** 下载记录用的 version int column */
    private static final String versionIntColumn = "version_int";

    /** 下载记录用的 version column */
    private static final String versionColumn = "version";

    /** 下载记录用的 downloadurl column */
    private static final String downloadUrlColumn = "download_url";

    /** 下载记录用的 downloadsize column */
    private static final String sizeColumn = "size";

    /** 下载记录用的 下载状态 column */
    private static final String dlStateColumn = "dl_state";

    /** 下载记录用的 current column */
    private static final String currentColumn = "current";

    /** 下载记录用的 total column */
    private static final String totalColumn = "total";

    /** 下载记录用的 下载时间 column */
    private static final String downloadDateColumn = "download_date";
    /**
     * TEXT column written from getPromotion by both addDownload and updateDownload.
     */
    private static final String promotionColumn = "promotion";
    /**
     * Used as the ContentValues key for getBg in addDownload and updateDownload and for extraInfo
     * in updateGameDownloadInfo, and listed in the queryCursorItem projection.
     */
    private static final String blankText3 ="";
    /**
     * The table definition gives this column DEFAULT 1, but addDownload and updateDownload both
     * write it explicitly from getAutoInstall.
     */
    private static final String autoInstallColumn ="autoinstall";
    /**是否替换同名下载*/
    private static final String replaceOtherColumn ="replace_other";
    /**是否支持移动网络下载*/
    private static final String cellularColumn ="iscellularable";
    /**
     * TEXT column filled from getPushIcon; pushbg just below is filled from getPushBg.
     */
    private static final String pushIconColumn ="pushicon";

    private static final String pushBgColumn = "pushbg";
    /**下载管理标识*/
    private  static  final String downloadManagerFlagColumn = "downloadmanagerflag";
    /**
     * ContentValues key for getMd5 on insert and update, last entry of the queryCursorItem
     * projection, and the column both mappers read the md5 value from.
     */
    private static  final String blankText4 = "";

    /**
     * Owns the schema: creates the table on a fresh database and walks the version steps when an
     * older one is opened.
     */
    public static class DownloadDbHelper extends SQLiteOpenHelper
    {

        /**
         * Shared by every DownloadDatabase call in the process; set lazily by getInstance or
         * overwritten by replaceInstance, which does not close the helper it replaces.
         */
        static DownloadDbHelper instance;

        /**
         * Static synchronized, so two threads cannot both build a helper. After the first helper
         * exists, the context passed in is ignored.
         */
        public static synchronized DownloadDbHelper getInstance(Context context)
        {
            // No helper is made for a null context. Callers that don't check the result reach
            // getReadableDatabase on null, and their catch blocks turn that into false, null or
            // -1.
            if (context == null)
            {
                return null;
            }
            if (instance == null)
            {
                instance = new DownloadDbHelper(context);
            }
            return instance;
        }

        /**
         * Always builds a new helper, even when one exists, and does not check the context for
         * null; later getInstance calls return this one.
         */
        static synchronized DownloadDbHelper replaceInstance(Context context)
        {
            instance = new DownloadDbHelper(context);
            return instance;
        }

        /**
         * SQLiteOpenHelper calls onCreate or onUpgrade from here on the first getReadableDatabase
         * or getWritableDatabase, not in the constructor.
         */
        public DownloadDbHelper(Context context)
        {
            super(context, blankText1, null, versionV3);
        }

        private Logger log = Logger.getLogger(DownloadDbHelper.class.getSimpleName());

        /**
         * Full current schema, including downloadmanagerflag and md5; IF NOT EXISTS lets both
         * onCreate and upgrade step 2 run it when the table may already be there.
         */
        private static final String createTableSql = "CREATE TABLE IF NOT EXISTS gp_download_list (_id INTEGER PRIMARY KEY AUTOINCREMENT,game_id TEXT ,display_name TEXT,icon_url TEXT,download_url TEXT,package_name TEXT,local_path TEXT,save_name TEXT,size INTEGER,version TEXT,version_int INTEGER,current INTEGER DEFAULT 0,total INTEGER DEFAULT 0,dl_state INTEGER,download_date INTEGER,promotion TEXT,bgurl TEXT,autoinstall INTEGER DEFAULT 1,replace_other INTEGER DEFAULT 0,iscellularable INTEGER DEFAULT 0,pushicon TEXT,pushbg TEXT,downloadmanagerflag INTEGER DEFAULT 0,md5 TEXT )";

        /**
         * On SQLException the message is logged and not rethrown, and with
         * setTransactionSuccessful skipped, endTransaction rolls back the CREATE.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            log.error("AppStorgeSqliteHelper onCreate");
            db.beginTransaction();
            try
            {
                db.execSQL(createTableSql);
                db.setTransactionSuccessful();
            }
            catch (SQLException ex)
            {
                Log.e("Error creating tables", ex.getMessage());
            }
            finally
            {
                db.endTransaction();
            }
        }

        /**
         * Runs steps oldVersion+1 through newVersion in order. From version 1: v=2 creates the
         * full table and the loop breaks, so the ALTERs of step 3 are skipped. From version 2: v=3
         * only adds the two columns. If oldVersion is reset to 0, the first step is 1, which
         * upgradeStep rejects by throwing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            if (oldVersion > newVersion) oldVersion = 0;
            for (int v = oldVersion + 1; v <= newVersion; v++)
            {
                upgradeStep(db, v);
                // Step 2 creates the table with every column, so no later step is left to add one.
                if (v == versionV2) break;
            }
        }

        /**
         * Same statement as onCreate, but with no try/catch here, so an SQLException propagates
         * out of onUpgrade.
         */
        private void createTable(SQLiteDatabase db)
        {
            db.execSQL(createTableSql);
        }

        /**
         * Maps a target version to its migration. Steps 4 and 5 do nothing, and any other number,
         * 1 included, throws IllegalStateException. With the current version at 3, the loop in
         * onUpgrade asks for step 4 or 5 only if newVersion is raised.
         */
        private void upgradeStep(SQLiteDatabase db, int step)
        {
            switch (step)
            {
                case 2:
                    createTable(db);
                    break;
                case 3:
                    upgradeV2ToV3(db);
                    break;
                case 4:
                    break;
                case 5:
                    break;
                default:
                    throw new IllegalStateException(blankText1 + step);
            }
        }

        /**
         * Existing rows hold NULL in both new columns, because these ALTERs give no DEFAULT,
         * unlike the CREATE statement.
         */
        private void upgradeV2ToV3(SQLiteDatabase db)
        {
            log.error("AppStorgeSqliteHelper upgradeDBFromV2ToV3");
            db.beginTransaction();
            try
            {
                // SQLite's ALTER TABLE adds one column per statement, hence two execSQL calls; the
                // missing type is accepted by SQLite.
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + downloadManagerFlagColumn);
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN md5");
                db.setTransactionSuccessful();
            }
            catch (SQLException ex)
            {
                Log.e("Error upgrade tables", ex.getMessage());
                // Rethrown, unlike in onCreate, so a failed migration reaches the caller that
                // opened the database after the transaction is rolled back.
                throw ex;
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * 是否存在该游戏的下载记录
     */
    @Override
    public synchronized boolean hasDownload(String gameId)
    {
        // True only when the query finds at least one row for gameId. Any exception, a null helper
        // included, gives false, so addDownload then takes the insert path.
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);
        Cursor cur = null;
        try
        {
            SQLiteDatabase res = dbHelper.getReadableDatabase();
            String[] projection = { blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                    , blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                    , blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                    , blankText2, blankText2 };
            String selection = "game_id=? ";
            String[] selectionArgs = { gameId };
            String sortOrder = "download_date DESC";

            cur = res.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            // moveToFirst is true exactly when the cursor has a row; the sort order has no effect
            // on this result.
            return cur.moveToFirst();
        }
        catch (Exception e)
        {
            log.error("检查是否存在下载记录失败！" + e.toString());
        }
        finally
        {
            // The cursor is closed on both the return and the exception path; the shared database
            // stays open for the next caller.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return false;
    }

    /**
     * Returns the rows whose downloadmanagerflag equals downloadCenter, newest first, or null if
     * anything throws, including a null helper.
     */
    @Override
    public synchronized List<GPDownloadItemInput> listByFlag(int downloadCenter)
    {
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);

        try
        {
            SQLiteDatabase res = dbHelper.getReadableDatabase();
            return queryByFlag(res,downloadCenter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public synchronized GPDownloadItemInput queryByGameId(String gameId)
    {
        String selection = "";
        String selectionArgs[] = new String[] { gameId };
        // Null is returned before any query when appContext is null and no helper exists yet.
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);
        if(dbHelper==null){
            return null;
        }
        return queryCursorItem(dbHelper, selection, selectionArgs);
    }

    /**
     * Same lookup as the single-argument overload. mContext only matters if no helper exists yet,
     * because getInstance returns the existing helper whatever context it is given.
     */
    @Override
    public synchronized GPDownloadItemInput queryByGameId(Context mContext, String gameId)
    {
        String selection = "";
        String selectionArgs[] = new String[] { gameId };
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(mContext);
        if(dbHelper==null){
            return null;
        }
        return queryCursorItem(dbHelper, selection, selectionArgs);
    }

    /**
     * Shared by both queryByGameId overloads: queries newest first, maps the first row, and
     * returns null for no rows or any exception.
     */
    private synchronized GPDownloadItemInput queryCursorItem(DownloadDbHelper dbHelper, String selection, String[] selectionArgs){
        Cursor cur = null;

        try
        {
            SQLiteDatabase res = dbHelper.getReadableDatabase();
            String[] projection = { currentColumn, packageNameColumn, gameIdColumn, displayNameColumn,
                    iconUrlColumn, versionColumn, versionIntColumn, localPathColumn, sizeColumn, downloadUrlColumn,
                    saveNameColumn, dlStateColumn, totalColumn,downloadDateColumn,promotionColumn,blankText3,autoInstallColumn,replaceOtherColumn
                    ,cellularColumn,pushIconColumn,pushBgColumn,downloadManagerFlagColumn,blankText4};
            String sortOrder = "download_date DESC";

            cur = res.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
            // The two tests reduce to getCount() == 0, so any non-empty result goes on to be
            // mapped.
            if (cur.getCount() <= 1 && cur.getCount() == 0) return null;

            // Because of the download_date DESC order, when several rows match only the most
            // recent one is returned.
            cur.moveToFirst();
            return DownloadRowMapper.fromCursor(cur);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Closing here is fine because fromCursor has already copied every value into the
            // returned object.
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return null;

    }


    /**
     * Reads the local path of the first matching row, deletes every row matching the same
     * selection and arguments, then returns the path; null when nothing matched or on any
     * exception.
     */
    @Override
    public synchronized String removeAndGetLocalPath(Context mContext,String gameId)
    {
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(mContext);
        Cursor cur = null;

        try
        {
            SQLiteDatabase res = dbHelper.getWritableDatabase();
            String[] projection = { "" };
            String selection = "";
            // gameId and "1" are bound as two arguments, and the same selection and array serve
            // the query and the delete below.
            String[] selectionArgs = new String[] { gameId, "1" };

            cur = res.query(tableName, projection, selection, selectionArgs, null, null, null);

            if (cur.getCount() <= 1 && cur.getCount() == 0) return null;

            int localPathIdx = cur.getColumnIndex(localPathColumn);
            cur.moveToFirst();
            String localPath = cur.getString(localPathIdx);
            // The delete runs only after the path has been read, so the caller gets the path of a
            // record that is already gone.
            res.delete(tableName, selection, selectionArgs);
            return localPath;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return null;
    }

    /**
     * Partial update of every row with this game_id. Null extraInfo, Integer.MIN_VALUE and
     * Long.MIN_VALUE mean leave that column alone. For example (id, null, Integer.MIN_VALUE, 2048)
     * sets only current=2048. With all three skipped, values is empty, and the resulting update
     * exception is caught and logged.
     */
    @Override
    public synchronized void updateGameDownloadInfo(String gameId, String extraInfo, int dlState, long currentLen)
    {

        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);

        SQLiteDatabase res = null;
        try
        {
            res = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();

            if (extraInfo != null)
            {
                values.put(blankText3,extraInfo);
            }

            if (dlState != Integer.MIN_VALUE)
            {
                values.put(dlStateColumn, dlState);
            }

            if (currentLen != Long.MIN_VALUE)
            {
                values.put(currentColumn, currentLen);
            }
            String selection = gameIdColumn + "=?";
            int nRet = res.update(tableName, values, selection, new String[] { String.valueOf(gameId) });
            // status and nRet are joined with no separator, so dlState 3 with 1 updated row is
            // logged as "status = 31".
            log.debug("updateGameDownloadInfo  gameId = " + gameId +" status = "+dlState + ""+ nRet);
            values.clear();
        }
        catch (Exception e)
        {
            log.debug("updateGameDownloadInfo  e = " + e.toString());
            e.printStackTrace();
        }
        finally
        {
            // Unlike the other methods, this one closes the shared database; the helper's next
            // getReadableDatabase or getWritableDatabase call opens it again.
            if (res != null && res.isOpen()) res.close();
        }
    }

    /**
     * Insert-or-update keyed on game id. The existing-row branch returns updateDownload's count of
     * changed rows, not a row id. The insert branch returns the new row id, or -1 on failure. Null
     * input also gives -1.
     */
    @Override
    public synchronized long addDownload(GPDownloadItemInput app) {
        if (null == app)
        {
            log.error("app == null");
            return -1;
        }
        // hasDownload locks the same monitor, which works because Java locks are re-entrant.
        if(hasDownload(app.getGameId())){
            log.error("下载文件已经存在:"+app.getGameId()+"  "+app.getDisplayName());
            return updateDownload(app);
        }
        log.error("下载文件不存在:"+app.getGameId()+"  "+app.getDisplayName());
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);
        SQLiteDatabase dbw = null;
        try
        {
            dbw = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(gameIdColumn, app.getGameId());
            values.put(displayNameColumn, app.getDisplayName());
            values.put(iconUrlColumn, app.getIconUrl());
            values.put(downloadUrlColumn, app.getDownloadUrl());
            values.put(packageNameColumn, app.getPackageName());
            values.put(localPathColumn, app.getLocalPath());
            values.put(saveNameColumn, app.getSaveName());
            values.put(sizeColumn, app.getSize());
            values.put(versionColumn, app.getVersion());
            values.put(versionIntColumn, app.getVersionInt());
            values.put(currentColumn, app.getCurrent());
            values.put(totalColumn, app.getTotal());
            values.put(dlStateColumn, app.getDlState());
            // The current time is stored as download_date, so the new record comes first in every
            // query sorted by download_date DESC.
            values.put(downloadDateColumn, System.currentTimeMillis());
            values.put(promotionColumn, app.getPromotion());
            values.put(blankText3, app.getBg());
            values.put(autoInstallColumn, app.getAutoInstall());
            values.put(replaceOtherColumn, app.getReplaceOther());
            values.put(cellularColumn, app.getCellular());
            values.put(pushIconColumn, app.getPushIcon());
            values.put(pushBgColumn, app.getPushBg());
            values.put(downloadManagerFlagColumn, app.getDownloadManagerFlag());
            values.put(blankText4, app.getMd5());
            // insert returns -1 on a constraint or SQL failure instead of throwing, so -1 can come
            // from here as well as from the catch.
            long rowId = dbw.insert(tableName, null, values);
            log.info(""+rowId);
            values.clear();

            log.info("addDownloadGame db,rowId:" + rowId);
            return rowId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Overwrites every stored field except game_id for rows with app's game id and restamps
     * download_date. Returns the number of rows changed (0 if none), or -1 for null input or an
     * exception. The database is not closed here.
     */
    @Override
    public synchronized long updateDownload(GPDownloadItemInput app) {
        if (null == app) return -1;
        DownloadDbHelper dbHelper = DownloadDbHelper.getInstance(appContext);
        SQLiteDatabase dbw = null;
        long rowId = -1;
        try{
            dbw = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(autoInstallColumn,app.getAutoInstall());
            values.put(blankText3,app.getBg());
            values.put(currentColumn,app.getCurrent());
            values.put(downloadDateColumn,System.currentTimeMillis());
            values.put(downloadUrlColumn,app.getDownloadUrl());
            values.put(displayNameColumn,app.getDisplayName());
            values.put(iconUrlColumn,app.getIconUrl());
            values.put(cellularColumn,app.getCellular());
            values.put(localPathColumn,app.getLocalPath());
            values.put(packageNameColumn,app.getPackageName());
            values.put(promotionColumn,app.getPromotion());
            values.put(replaceOtherColumn,app.getReplaceOther());
            values.put(saveNameColumn, app.getSaveName());
            values.put(sizeColumn,app.getSize());
            values.put(dlStateColumn,app.getDlState());
            values.put(totalColumn,app.getTotal());
            values.put(versionColumn,app.getVersion());
            values.put(versionIntColumn,app.getVersionInt());
            values.put(pushIconColumn,app.getPushIcon());
            values.put(pushBgColumn,app.getPushBg());
            values.put(downloadManagerFlagColumn, app.getDownloadManagerFlag());
            values.put(blankText4, app.getMd5());
            rowId = dbw.update(tableName,values,gameIdColumn+"=?",new String[]{app.getGameId()});
            values.clear();
        }catch (Exception e){
            e.printStackTrace();
            log.error("更新数据库出错！"+e.toString());
        }
        return rowId;
    }

    /**
     * The flag is appended to the WHERE clause directly, since an int always renders as plain
     * digits; no bind arguments are needed.
     */
    private synchronized List<GPDownloadItemInput> queryByFlag(SQLiteDatabase dbr,int downloadCenter)
    {

        String[] projection = { blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                , blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                , blankText2, blankText2, blankText2, blankText2, blankText2, blankText2, blankText2
                , blankText2, blankText2 };
        String selectionArgs[] = null;
        String sortOrder = "download_date DESC";
        Cursor cur = null;
        try
        {
            cur = dbr.query(tableName, projection,downloadManagerFlagColumn+"="+downloadCenter, selectionArgs, null, null, sortOrder);

            int idxcurrent =cur.getColumnIndex(currentColumn);
            int idxdownloadurl =cur.getColumnIndex(downloadUrlColumn);
            int idxgameId =cur.getColumnIndex(gameIdColumn);
            int idxdisplayName =cur.getColumnIndex(displayNameColumn);
            int idxiconurl =cur.getColumnIndex(iconUrlColumn);
            int idxlocalPath =cur.getColumnIndex(localPathColumn);
            int idxsaveName =cur.getColumnIndex(saveNameColumn);
            int idxpackageName =cur.getColumnIndex(packageNameColumn);
            int idxdlState =cur.getColumnIndex(dlStateColumn);
            int idxsize =cur.getColumnIndex(sizeColumn);
            int idxtotal =cur.getColumnIndex(totalColumn);
            int idxversion =cur.getColumnIndex(versionColumn);
            int idxversionInt =cur.getColumnIndex(versionIntColumn);
            int idxBg =cur.getColumnIndex(blankText2);
            int idxpromotion =cur.getColumnIndex(promotionColumn);
            int idxautoinstall =cur.getColumnIndex(autoInstallColumn);
            int idxreplaceother =cur.getColumnIndex(replaceOtherColumn);
            int idxcellular =cur.getColumnIndex(cellularColumn);
            int idxpushicon =cur.getColumnIndex(pushIconColumn);
            int idxpushbg =cur.getColumnIndex(pushBgColumn);
            int idxdownloadmanagerflag = cur.getColumnIndex(downloadManagerFlagColumn);
            int idxmd5 = cur.getColumnIndex(blankText4);
            // The list is sized to the row count, so an empty result gives an empty list, not
            // null; null means an exception.
            List<GPDownloadItemInput> ret = new ArrayList<GPDownloadItemInput>(cur.getCount());
            // A new cursor sits before the first row, so moveToNext visits each row from the first
            // one.
            while (cur.moveToNext())
            {
                String iconUrl = cur.getString(idxiconurl);
                String gameId = cur.getString(idxgameId);
                String packageName = cur.getString(idxpackageName);
                String displayName = cur.getString(idxdisplayName);
                String saveName = cur.getString(idxsaveName);
                String localPath = cur.getString(idxlocalPath);
                int versionInt = cur.getInt(idxversionInt);
                String versionStr = cur.getString(idxversion);
                String downurl = cur.getString(idxdownloadurl);
                long size = cur.getLong(idxsize);
                int dlState = cur.getInt(idxdlState);
                long current = cur.getLong(idxcurrent);
                long total = cur.getLong(idxtotal);
                String bg = cur.getString(idxBg);
                String promotion = cur.getString(idxpromotion);
                int autoInstall = cur.getInt(idxautoinstall);
                int replaceOther = cur.getInt(idxreplaceother);
                int cellular = cur.getInt(idxcellular);
                String pushIcon = cur.getString(idxpushicon);
                String pushBg = cur.getString(idxpushbg);
                int dlCenter = cur.getInt(idxdownloadmanagerflag);
                String md5 = cur.getString(idxmd5);

                // The constructor takes promotion before bg and dlCenter before md5, an order
                // unlike the column order above; keep these positions when changing the signature.
                GPDownloadItemInput app = new GPDownloadItemInput(iconUrl, gameId, packageName, displayName, saveName, localPath,
                        versionInt, versionStr, downurl, size, dlState, current, total,promotion,bg,autoInstall,replaceOther,cellular,pushIcon,pushBg,dlCenter,md5);
                ret.add(app);
            }
            return ret;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (cur != null && !cur.isClosed()) cur.close();
        }
        return null;
    }

  /**
   * Holds the single-row mapping used by queryCursorItem. queryByFlag repeats the same mapping
   * inline, so a column change has to be made there too, as well as in createTableSql, the upgrade
   * steps, addDownload and updateDownload.
   */
  static  class DownloadRowMapper
   {

        /**
         * Reads only the row the cursor is on, so the caller must position it first, as
         * queryCursorItem does with moveToFirst. The cursor is left open for the caller to close.
         */
        private static GPDownloadItemInput fromCursor(Cursor cur)
        {

            int idxcurrent = cur.getColumnIndex(currentColumn);
            int idxdownloadurl = cur.getColumnIndex(downloadUrlColumn);
            int idxgameId = cur.getColumnIndex(gameIdColumn);
            int idxdisplayName = cur.getColumnIndex(displayNameColumn);
            int idxiconurl = cur.getColumnIndex(iconUrlColumn);
            int idxlocalPath = cur.getColumnIndex(localPathColumn);
            int idxsaveName = cur.getColumnIndex(saveNameColumn);
            int idxpackageName = cur.getColumnIndex(packageNameColumn);
            int idxdlState = cur.getColumnIndex(dlStateColumn);
            int idxsize = cur.getColumnIndex(sizeColumn);
            int idxtotal = cur.getColumnIndex(totalColumn);
            int idxversion = cur.getColumnIndex(versionColumn);
            int idxversionInt = cur.getColumnIndex(versionIntColumn);
            int idxBg  = cur.getColumnIndex(blankText2);
            int idxpromotion  = cur.getColumnIndex(promotionColumn);
            int idxautoinstall = cur.getColumnIndex(autoInstallColumn);
            int idxreplaceother = cur.getColumnIndex(replaceOtherColumn);
            int idxcellular = cur.getColumnIndex(cellularColumn);
            int idxpushicon = cur.getColumnIndex(pushIconColumn);
            int idxpushbg = cur.getColumnIndex(pushBgColumn);
            int idxdownloadflag = cur.getColumnIndex(downloadManagerFlagColumn);
            int idxmd5 = cur.getColumnIndex(blankText4);


            String iconUrl = cur.getString(idxiconurl);
            String gameId = cur.getString(idxgameId);
            String packageName = cur.getString(idxpackageName);
            String displayName = cur.getString(idxdisplayName);
            String saveName = cur.getString(idxsaveName);
            String localPath = cur.getString(idxlocalPath);
            int versionInt = cur.getInt(idxversionInt);
            String versionStr = cur.getString(idxversion);
            String downurl = cur.getString(idxdownloadurl);
            long size = cur.getLong(idxsize);
            int dlState = cur.getInt(idxdlState);
            long current = cur.getLong(idxcurrent);
            long total = cur.getLong(idxtotal);
            String bg = cur.getString(idxBg);
            String promotion = cur.getString(idxpromotion);
            int autoInstall = cur.getInt(idxautoinstall);
            int replaceOther = cur.getInt(idxreplaceother);
            int cellular = cur.getInt(idxcellular);
            String pushIcon =cur.getString(idxpushicon);
            String pushBg =cur.getString(idxpushbg);
            int downLoadFlag = cur.getInt(idxdownloadflag);
            String md5 = cur.getString(idxmd5);
            // Same argument order as in queryByFlag; the download manager flag goes in just before
            // md5.
            GPDownloadItemInput app = new GPDownloadItemInput(iconUrl, gameId, packageName, displayName, saveName, localPath,
                    versionInt, versionStr, downurl, size, dlState, current, total,promotion,bg,autoInstall,replaceOther,cellular,pushIcon,pushBg,downLoadFlag,md5);
            return app;
        }
    }
}
