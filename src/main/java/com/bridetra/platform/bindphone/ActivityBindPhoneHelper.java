package com.bridetra.platform.bindphone;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the SMS inbox through the activity: the newest message of the last ten minutes that
 * carries a code of 4 to 6 digits.
 */
public class ActivityBindPhoneHelper implements BindPhoneHelper {
	private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");
	private final Activity activity;
	private String verifyCode;

	public ActivityBindPhoneHelper(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void query() {
		Cursor cursor = null;
		try {
			long since = System.currentTimeMillis() - 10 * 60 * 1000;
			cursor = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, "date>?", new String[] { String.valueOf(since) }, "date DESC");
			while (cursor != null && cursor.moveToNext()) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					verifyCode = matcher.group(1);
					return;
				}
			}
		} catch (Exception e) {
			// no SMS provider or no permission: the player types the code
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public String getVerifyCode() {
		return verifyCode;
	}
}
