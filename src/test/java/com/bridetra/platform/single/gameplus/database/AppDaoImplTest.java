package com.bridetra.platform.single.gameplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.bridetra.platform.single.gameplus.download.DownloadDatabase;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.mode.DownloadRecord;
import com.bridetra.test.SdkTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The download list of gp_app.db. */
@RunWith(SdkTestRunner.class)
public class AppDaoImplTest {

    @Test
    public void aDownloadReadsBackAsStoredAndItsApkIsHandedOnOnceFinished() {
        Application app = RuntimeEnvironment.getApplication();
        AppDaoImpl.AppDbHelper.resetInstance(app);
        AppDaoImpl store = new AppDaoImpl(app);
        store.insertItem(new GPDownloadItemInput("icon", "7", "com.example.seven", "Seven", "7.apk", "/sd/7.apk",
                3, "1.3", "http://dl/7.apk", 560L, GPDownloadItemInput.STATE_PENDING, 0L, 0L, "new", "bg", 1, 0,
                1, "pi", "pb", 0, null));

        GPDownloadItemInput read = store.getItem("7");
        assertEquals("icon Seven com.example.seven /sd/7.apk 3 1.3 http://dl/7.apk 560 bg new 1",
                read.getIconUrl() + " " + read.getGameName() + " " + read.getPackageName() + " " + read.getLocalPath()
                + " " + read.getVersionInt() + " " + read.getVersion() + " " + read.getDownloadUrl() + " "
                + read.getSize() + " " + read.getBgUrl() + " " + read.getPromotion() + " " + read.getCellularAble());

        assertNull(store.resolvePath(app, "com.example.seven"));
        store.saveItemInfo("7", "com.example.seven", GPDownloadItemInput.STATE_FINISHED);
        assertEquals("/sd/7.apk", store.resolvePath(app, "com.example.seven"));
        assertNull(store.resolvePath(app, "com.example.seven"));
    }

    @Test
    public void anInstalledRecordReadsBackWithItsVersion() {
        Application app = RuntimeEnvironment.getApplication();
        AppDaoImpl.AppDbHelper.resetInstance(app);
        AppDaoImpl store = new AppDaoImpl(app);
        store.saveRecord(new DownloadRecord("7", "Seven", "com.example.seven", "http://dl/7.apk", "1.3", 3, 1L, 560L));
        assertEquals("1.3", store.findRecordByName("com.example.seven").getVersion());
    }

    @Test
    public void aVersionOneDownloadListUpgradesToVersionThree() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        new DownloadDatabase.DownloadDbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 3);
        db.execSQL("INSERT INTO gp_download_list (game_id, downloadmanagerflag, md5) VALUES (?, ?, ?)",
                new Object[] {"7", 1, "abc"});
        db.close();
    }
}
