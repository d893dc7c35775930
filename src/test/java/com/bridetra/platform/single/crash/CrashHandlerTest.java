package com.bridetra.platform.single.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bridetra.test.SdkTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The crash log: a reported exception is written, with its causes, to a file named after the day and hour. */
@RunWith(SdkTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void aReportedExceptionIsWrittenWithItsCause() throws Exception {
        // With storage mounted, the log is written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(before); // the other tests' threads report as before

        // The time is taken before the report. The file name holds year, month, day and hour as
        // plain numbers, not zero-padded.
        LocalDateTime now = LocalDateTime.now();
        CrashHandler.getInstance().reportException(new IllegalStateException("pay view", new ArithmeticException("/ by zero")));
        File[] logs = new File(Environment.getExternalStorageDirectory() + CrashHandler.CRASH_LOG_DIR).listFiles();
        // Exactly one file is expected, so the log directory must hold nothing else.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName(), logs[0].getName().startsWith(
                "crash-" + now.getYear() + "-" + now.getMonthValue() + "-" + now.getDayOfMonth() + "-" + now.getHour() + "-"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        // Both the exception and its cause must be in the written log.
        assertTrue(log.contains("IllegalStateException: pay view") && log.contains("ArithmeticException: / by zero"));
    }
}
