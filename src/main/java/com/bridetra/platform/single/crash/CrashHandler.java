/*
 * Writes crash reports for exceptions passed to reportException into a timestamped log file on
 * external storage. init must run first; it records the context and installs the singleton as the
 * process-wide default uncaught-exception handler, keeping the previous default in defaultHandler.
 * saveCrashLog builds the report from the "key=value" lines in extraInfo, followed by the stack
 * trace of the throwable and of each of its causes. It writes the file only when external storage
 * is mounted.
 */
package com.bridetra.platform.single.crash;

import android.content.Context;
import android.os.Environment;

import com.bridetra.platform.single.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static Logger LOG = Logger.getLogger(CrashHandler.class.getName());

	/**
	 * Created eagerly; the private constructor leaves getInstance as the only way to reach it.
	 */
	private static CrashHandler instance = new CrashHandler();

	/**
	 * Appended to the external storage root, so it needs its leading and trailing slashes; the
	 * file name is concatenated straight after it.
	 */
	public static final String CRASH_LOG_DIR = "/singlesdk/crashlog/";

	/**
	 * The handler that was the default before init replaced it with this instance.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	private Context context;

	private Map<String, String> extraInfo = new HashMap<String, String>();

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Call once; a second call would read this instance back as the default and store it in
	 * defaultHandler.
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	public void reportException(Throwable ex) {
		saveCrashLog(ex);
	}

	/**
	 * Returns the generated file name, or null if anything in the try block throws; the name is
	 * still returned when storage is not mounted and nothing was written.
	 */
	private String saveCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();

		// Each entry becomes one line ahead of the stack traces, in HashMap iteration order, which
		// is unspecified.
		Iterator it = extraInfo.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();

			sb.append(key + "=" + value + "\n");
		}

		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);

		// printStackTrace already includes the "Caused by" chain, so the loop below prints each
		// cause's trace again as its own block.
		ex.printStackTrace(printWriter);

		Throwable throwCause = ex.getCause();
		while (throwCause != null) {
			throwCause.printStackTrace(printWriter);
			throwCause = throwCause.getCause();
		}

		// Closing flushes the PrintWriter, so the StringWriter then holds the complete text.
		printWriter.close();
		String logText = info.toString();

		sb.append(logText);

		try {
			long timestamp = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			StringBuffer buffer = new StringBuffer();
			buffer.append(calendar.get(Calendar.YEAR) + "-");
			// Calendar months are zero-based, hence +1; fields are not zero-padded, so month index
			// 2 becomes "3" and a minute of 7 stays "7".
			buffer.append((calendar.get(Calendar.MONTH) + 1) + "-");
			buffer.append(calendar.get(Calendar.DATE) + "-");
			buffer.append(calendar.get(Calendar.HOUR_OF_DAY) + "-");
			buffer.append(calendar.get(Calendar.MINUTE) + "-");
			buffer.append(calendar.get(Calendar.SECOND));
			String time = buffer.toString();
			// The millisecond timestamp keeps two crashes in the same second from sharing a file
			// name.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.toString()
						+ CRASH_LOG_DIR;
				File dir = new File(path);
				// The result of mkdirs is not checked; if the directory is missing, the
				// FileOutputStream below throws and the method returns null.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				// getBytes uses the platform default charset.
				fos.write(sb.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
