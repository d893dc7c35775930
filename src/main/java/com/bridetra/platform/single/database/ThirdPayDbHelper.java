/*
 * Creates the thirdpay_support table in dk_thirdpay.db on first open and seeds it from the raw
 * resource json_thirdsupport. The resource is decrypted with CipherUtil, cut to its outermost
 * braces and parsed as one JSON object keyed by channel name, and one insert is attempted for each
 * name in ThirdPayChannels.NAMES, in that order. Seeded rows start with version code "0" and
 * discount "1.00". onUpgrade is empty, so seeding happens only when the database file is first
 * created.
 */
package com.bridetra.platform.single.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.util.Logger;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * 三方支付支持信息数据库操作类
 * <p/>
 * 
 */
public class ThirdPayDbHelper extends SQLiteOpenHelper {

    public static final String COLUMN_EMPTY_KEY = "";
    public static final String COLUMN_IS_SUPPORT = "issupport";

    public static final String COLUMN_CHANNEL_NAME = "channelname";
    public static final String COLUMN_YEEPAY_LIST = "yeepaylist";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_VERSION_CODE = "versioncode";
    public static final String COLUMN_DISCOUNT = "discount";

    public static final String DATABASE_NAME = "dk_thirdpay.db";
    public static final String TABLE_THIRDPAY_SUPPORT = "thirdpay_support";

    private Context context;

    public static final String INSERT_SQL = "insert into thirdpay_support ('versioncode','yeepaylist','channelname','issupport','time_stamp','discount') values (?,?,?,?,?,?);";

    private Logger logger = Logger.getLogger(getClass().getName());

    public ThirdPayDbHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    	logger.info("三方支付列表数据库创建");
        // versioncode and issupport are NOT NULL; yeepaylist, channelname, time_stamp and discount
        // may be null.
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS "
                + TABLE_THIRDPAY_SUPPORT
                + " ('_id' INTEGER "
                + " PRIMARY KEY AUTOINCREMENT NOT NULL," + "'"
                + COLUMN_VERSION_CODE + "' TEXT "
                + " NOT NULL,"
                + "'"
                + COLUMN_YEEPAY_LIST
                + "' TEXT "
                + " NULL,"
                + "'"
                + COLUMN_CHANNEL_NAME
                + "' VARCHAR(15) "
                + " NULL," + "'" + COLUMN_IS_SUPPORT + "' VARCHAR(1) "
                + " NOT NULL," + "'" + COLUMN_TIME_STAMP + "' VARCHAR(15) "
                + " NULL," + "'" + COLUMN_DISCOUNT + "' VARCHAR(10) "
                + " NULL);");

        // Seeds the table within the creation call, so the rows exist before the database is first
        // handed out.
        loadSupportData(sqLiteDatabase);
    }

    private void loadSupportData(SQLiteDatabase db) {
        try {
            final Resources resources = context.getResources();
            final int tempid = ResourceUtil.getRawId(context, "json_thirdsupport");
            InputStream ins = resources.openRawResource(tempid);
            byte buf[] = new byte[1024];
            int len = 0;
            StringBuffer buffer = new StringBuffer();
            // Reads the whole resource 1024 bytes at a time until read returns -1.
            while ((len = ins.read(buf)) > 0) {
                buffer.append(new String(buf, 0, len));
            }
            ins.close();

            CipherUtil cipherUtil = CipherUtil.getInstance();
            cipherUtil.init();
            String urlString = cipherUtil.decrypt(buffer.toString());

            // Keeps only the text between the first '{' and the last '}'; a missing brace makes
            // substring or the JSON parse throw, and the catch abandons seeding.
            String jsonStr = urlString.substring(
                    urlString.indexOf("{"), urlString.lastIndexOf("}") + 1);
            JSONObject jObject = new JSONObject(jsonStr);
            // Counts only the names found in the JSON, so the first present name gets 1, the
            // second 2, and so on, whatever their place in NAMES.
            int position = 0;
            db.beginTransaction();
            for (String name : ThirdPayChannels.NAMES) {
                ContentValues values = new ContentValues();
                if (jObject.has(name)) {
                    values.put(ThirdPayDbHelper.COLUMN_EMPTY_KEY, ++position);
                    values.put(ThirdPayDbHelper.COLUMN_CHANNEL_NAME, name);
                    // issupport is the JSON string stored under that channel's name.
                    values.put(ThirdPayDbHelper.COLUMN_IS_SUPPORT,
                            jObject.getString(name));
                    values.put(ThirdPayDbHelper.COLUMN_VERSION_CODE, "0");
                    values.put(ThirdPayDbHelper.COLUMN_DISCOUNT, "1.00");
                    values.put(ThirdPayDbHelper.COLUMN_TIME_STAMP,
                            String.valueOf(System.currentTimeMillis()));
                    // Only the "yeepay" row gets a yeepaylist, and only when the JSON has a
                    // yeepaylist key; every other row stores null.
                    values.put(ThirdPayDbHelper.COLUMN_YEEPAY_LIST,
                            "yeepay".equals(name) && jObject.has("yeepaylist") ? jObject
                                    .getString("yeepaylist") : null);
                    logger.info("");
                }
                db.insert(ThirdPayDbHelper.TABLE_THIRDPAY_SUPPORT,
                        ThirdPayDbHelper.COLUMN_EMPTY_KEY, values);
            }
            // Commits all inserts together.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
