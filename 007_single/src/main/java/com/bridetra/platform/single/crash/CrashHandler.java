/*
 * A process-wide crash logger that registers itself as the default handler for uncaught exceptions
 * and writes crash reports when reportCrash is called. The single instance is created eagerly, and
 * init must run first so it can store the context and capture whichever handler was installed
 * before it. saveCrashLog builds the report text from the extras map and the throwable's stack
 * traces, then writes it to a timestamped file under the external storage root. It returns the
 * file name, or null if building the name or writing the file throws.
 */
package com.bridetra.platform.single.crash;

import android.content.Context;
import android.os.Environment;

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

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String CRASH_LOG_DIR = "/singlesdk/crashlog/";

	/**
	 * Created when the class loads; the private constructor leaves this as the only instance.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Context context;

	private Thread.UncaughtExceptionHandler previousHandler;

	private Map<String, String> extras = new HashMap<String, String>();

	private DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {
	}

	/**
	 * @return the only instance.
	 */
	public static CrashHandler getInstance() {
		return instance;
	}

	private static Logger logger = Logger.getLogger(CrashHandler.class
			.getName());

	/**
	 * Init the crash handler, set this to be the default handler.
	 */
	public void init(Context context) {
		this.context = context;

		// The current default is read before replacing it; reversing these two lines would capture
		// this handler as its own predecessor.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
	}

	/**
	 * The file name returned by saveCrashLog is discarded here.
	 */
	public void reportCrash(Throwable throwable) {
		saveCrashLog(throwable);
	}

	private String saveCrashLog(Throwable throwable) {
		StringBuffer crashLog = new StringBuffer();

		// Each extra becomes a "key=value" line ahead of the trace, in HashMap iteration order
		// rather than insertion order.
		for (Map.Entry<String, String> entry : this.extras.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			crashLog.append(key + "=" + value + "\n");
		}

		// get the exception.
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		Throwable cause = throwable.getCause();
		// printStackTrace already includes "Caused by" sections, and this loop also writes each
		// cause's full trace after that.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		// Closing flushes the PrintWriter, so the StringWriter holds the complete text before it
		// is read.
		printWriter.close();
		crashLog.append(stringWriter.toString());

		try {
			long timestamp = System.currentTimeMillis();
			Calendar calendar = Calendar.getInstance();
			StringBuffer time = new StringBuffer();
			time.append(calendar.get(Calendar.YEAR)).append("-")
					.append(calendar.get(Calendar.MONTH)).append("-")
					.append(calendar.get(Calendar.DAY_OF_MONTH)).append("-")
					.append(calendar.get(Calendar.HOUR))
					.append("-")
					.append(calendar.get(Calendar.MINUTE)).append("-")
					.append(calendar.get(Calendar.SECOND));
			// The millisecond suffix keeps names distinct when two crashes fall in the same
			// second.
			String fileName = "crash-" + time.toString() + "-" + timestamp
					+ ".log";
			// If storage is not mounted, nothing is written, but the file name is still returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						.toString() + CRASH_LOG_DIR;
				File dir = new File(path);
				if (!dir.exists()) {
					// The result of mkdirs is not checked; if the directory is missing, the
					// FileOutputStream constructor throws, and the catch makes the method return
					// null.
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				fos.write(crashLog.toString().getBytes());
				fos.close();
			}
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
