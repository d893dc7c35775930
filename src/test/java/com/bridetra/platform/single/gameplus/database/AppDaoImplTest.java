package com.bridetra.platform.single.gameplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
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
        // A new helper for each test, so the download list starts empty.
        AppDaoImpl.AppDbHelper.resetInstance(app);
        AppDaoImpl store = new AppDaoImpl(app);
        store.insertItem(new GPDownloadItemInput("icon", "7", "com.example.seven", "Seven", "7.apk", "/sd/7.apk",
                3, "1.3", "http://dl/7.apk", 560L, GPDownloadItemInput.STATE_PENDING, 0L, 0L, "new", "bg", 1, 0,
                1, "pi", "pb", 0, null));

        GPDownloadItemInput read = store.getItem("7");
        // All stored fields are joined into one string, so a single assertion shows every mismatch
        // at once.
        assertEquals("icon Seven com.example.seven /sd/7.apk 3 1.3 http://dl/7.apk 560 bg new 1",
                read.getIconUrl() + " " + read.getGameName() + " " + read.getPackageName() + " " + read.getLocalPath()
                + " " + read.getVersionInt() + " " + read.getVersion() + " " + read.getDownloadUrl() + " "
                + read.getSize() + " " + read.getBgUrl() + " " + read.getPromotion() + " " + read.getCellularAble());

        // While the download is pending no path is handed out.
        assertNull(store.resolvePath(app, "com.example.seven"));
        store.saveItemInfo("7", "com.example.seven", GPDownloadItemInput.STATE_FINISHED);
        assertEquals("/sd/7.apk", store.resolvePath(app, "com.example.seven"));
        // A finished APK's path is handed on only once; the second call gives null.
        assertNull(store.resolvePath(app, "com.example.seven"));
    }
}
