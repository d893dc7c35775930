package com.bridetra.platform.single.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The third-pay support table is seeded from an encrypted raw resource (json_thirdsupport) that the
 * build does not hold: the table is made empty, and the channels come from the server's answer only.
 */
@RunWith(SdkTestRunner.class)
public class HiddenSeedTableTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theThirdPayTableStartsEmpty() {
        // Opening the helper creates the table; with no seed to load, the only way to get rows is
        // the server's answer.
        SQLiteDatabase db = new ThirdPayDbHelper(app).getReadableDatabase();
        Cursor rows = db.rawQuery("select count(*) from " + ThirdPayDbHelper.TABLE_THIRDPAY_SUPPORT, null);
        rows.moveToFirst();
        // count(*) always returns one row, so moveToFirst is safe here, and zero means no seed
        // rows were written.
        assertEquals(0, rows.getInt(0));
        rows.close();
        db.close();
    }
}
