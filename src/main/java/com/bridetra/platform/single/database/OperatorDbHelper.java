/*
 * Creates the channel_amount table in dk_single_operator.db the first time the database is opened
 * and fills it from the raw resource json_paychannel. The resource text is decrypted with
 * CipherUtil, cut down to its outermost braces and parsed as JSON; each entry of the paychannels
 * array becomes one row, while per-channel daily limits and a prefix go into PreferenceStore under
 * keys built from the device id. onUpgrade does nothing, so this loading happens only when the
 * database is first created.
 */
package com.bridetra.platform.single.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridetra.platform.single.crypto.CipherUtil;
import com.bridetra.platform.single.util.DeviceIdUtil;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 渠道余额信息数据库操作类
 *
 */
public class OperatorDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "dk_single_operator.db";
    private static int DATABASE_VERSION = 1;
    public static final String CHANNEL_AMOUNT_TABLE = "channel_amount";

    /**
     * Static, so loadChannelAmounts reads resources through the Context of the most recently built
     * helper.
     */
    private static Context appContext;
    private PreferenceStore settings;

    /**
     * Set to the device id in init; it is part of every preference key written in
     * loadChannelAmounts.
     */
    private String operatorName = "";

    public OperatorDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        init(context);
    }

    public OperatorDbHelper(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        init(context);
    }

    /**
     * Must run before onCreate, because loadChannelAmounts reads appContext, settings and
     * operatorName; both constructors call it right after super, and SQLiteOpenHelper only calls
     * onCreate later, when the database is first opened.
     */
    private void init(Context context) {
        appContext = context;
        settings = PreferenceStore.getInstance(context);
        operatorName = DeviceIdUtil.getDeviceId(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // channel, amount, operator and isvalid are NOT NULL and are filled from JSON fields read
        // with getString; the validity, time and head_dest columns may stay null.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CHANNEL_AMOUNT_TABLE +
                " ('_id' INTEGER "
                + " PRIMARY KEY AUTOINCREMENT NOT NULL,"
                + "'channel' VARCHAR(10) "
                + " NOT NULL,'amount' TEXT "
                + " NOT NULL,'operator' VARCHAR(5) NOT NULL,"
                + "'isvalid' VARCHAR(1) "
                + " NOT NULL,'valid_start' VARCHAR(15) "
                + " NULL,'valid_end' VARCHAR(15) "
                + " NULL,'create_time' VARCHAR(15) "
                + " NULL,'modify_time' VARCHAR(15) "
                + " NULL,'head_dest' VARCHAR(15) " + " NULL);");

        // Seeds the new table within the same creation call, before the database is handed to its
        // first caller.
        loadChannelAmounts(db);
    }

    private void loadChannelAmounts(SQLiteDatabase db) {
        try {
            final Resources resources = appContext.getResources();
            final int tempid = ResourceUtil.getRawId(appContext, "json_paychannel");
            InputStream ins = resources.openRawResource(tempid);
            byte buf[] = new byte[1024];
            int len = 0;
            StringBuffer buffer = new StringBuffer();
            // Reads the whole resource into buffer 1024 bytes at a time; read returns -1 at the
            // end of the stream, which ends the loop.
            while ((len = ins.read(buf)) > 0) {
                buffer.append(new String(buf, 0, len));
            }
            ins.close();

            CipherUtil cipherUtil = CipherUtil.getInstance();
            cipherUtil.init();
            String urlString = cipherUtil.decrypt(buffer.toString());

            // Keeps only the text from the first '{' to the last '}', dropping whatever surrounds
            // the JSON object; if a brace is missing, substring or the JSONObject constructor
            // throws and the catch abandons the load.
            String jsonStr = urlString.substring(
                    urlString.indexOf("{"), urlString.lastIndexOf("}") + 1);

            JSONObject jObject = new JSONObject(jsonStr);

            if (jObject.has("cu_hj_limits") && jObject.has("")) {
                int cuHjLimit = jObject.getInt("cu_hj_limits");
                int secondLimit = jObject.getInt("");
                settings.putInt("cu_hj_limits", cuHjLimit);
                settings.putInt("", secondLimit);
            }

            JSONArray paychannels = jObject.getJSONArray("paychannels");
            // All rows are inserted in one transaction, committed by setTransactionSuccessful and
            // endTransaction after the loop.
            db.beginTransaction();
            for (int i = 0; i < paychannels.length(); i++) {
                JSONObject row = paychannels.getJSONObject(i);
                ContentValues values = new ContentValues();

                String channel_name = row.getString("channel_name");
                values.put("channel", channel_name);
                values.put("operator", row.getString("operator"));
                values.put("isvalid", row.getString("isvalid"));
                values.put("amount", row.getString("amounts"));
                // optString, so an entry without dest does not abort the load as getString would;
                // the JSON field "amounts" feeds the amount column.
                values.put("head_dest",row.optString("dest"));
                if (row.has("valid_start")) {
                    values.put("valid_start", row.getString("valid_start"));
                }
                if (row.has("valid_end")) {
                    values.put("valid_end", row.getString("valid_end"));
                }
                // create_time is stored as milliseconds since the epoch.
                values.put("create_time", System.currentTimeMillis());

                String key = DateUtils.buildKey(operatorName, channel_name);
                // A present day_max is parsed with Integer.valueOf, so a non-numeric value throws
                // and ends the load; without it the channel's limit defaults to 50.
                if (row.has("day_max")) {
                    String config = row.getString("day_max");
                    settings.putInteger(key, Integer.valueOf(config));
                } else {
                    settings.putInt(key, 50);
                }

                // This key depends only on the device id, not on the channel, so when several
                // entries carry a prefix the last one written wins.
                StringBuffer prefixBuffer = new StringBuffer();
                prefixBuffer.append(operatorName).append("_").append("prefix");
                if (row.has("prefix")) {
                    String config = row.getString("prefix");
                    settings.putString(prefixBuffer.toString(), config);
                }

                // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so a
                // rejected row does not stop the loop.
                db.insert(CHANNEL_AMOUNT_TABLE, "", values);
            }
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
