package com.bridetra.platform.single.service;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.DeviceUtil;
import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler{ 
    public static final String CRASH_LOG_DIR = "/singlesdk/crashlog/";
    private static Logger LOGGER = Logger.getLogger(CrashHandler.class.getName());
     
    private Map<String, String> extraInfo = new HashMap<String, String>();
     
    /**
     * Created eagerly, so getInstance never returns null; init must still run before the handler
     * is installed.
     */
    private static CrashHandler instance = new CrashHandler();
     
    private Context context;
     
    private Thread.UncaughtExceptionHandler defaultHandler;
     
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
     
    private CrashHandler() {
    }
     
    public static CrashHandler getInstance() {
        return instance;
    }
     
    public void init(Context ctx) {
        this.context = ctx;
         
        // The previous default handler is saved before this one replaces it process-wide.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
     
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    }
     
    public void handleException(Throwable ex) {
        writeCrashLog(ex);
    }
     
    private String writeCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
         
        // Extra entries are written first, one key=value per line, followed by the stack traces.
        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
         
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
         
        try {
            long timestamp = System.currentTimeMillis();
             
            Calendar calendar = Calendar.getInstance();
            StringBuffer tmbuf = new StringBuffer();
            // Calendar.MONTH is zero-based and HOUR is on a 12-hour clock, so March shows as 2 and
            // 3 PM shows as 3.
            tmbuf.append(calendar.get(Calendar.YEAR)).append("-");
            tmbuf.append(calendar.get(Calendar.MONTH)).append("-");
            tmbuf.append(calendar.get(Calendar.DATE)).append("-");
            tmbuf.append(calendar.get(Calendar.HOUR)).append("-");
            tmbuf.append(calendar.get(Calendar.MINUTE)).append("-");
            tmbuf.append(calendar.get(Calendar.SECOND));
            String time = tmbuf.toString();
             
            // The millisecond timestamp keeps two crashes within the same second from sharing a
            // file name.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted and sdcardDir is set, but
            // the name is returned even when nothing was written.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && DeviceUtil.sdcardDir != null) {
                String path = DeviceUtil.sdcardDir.toString() + CRASH_LOG_DIR;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned only when building or writing the file throws.
        return null;
    }
}
