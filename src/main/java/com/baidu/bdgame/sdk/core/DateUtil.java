/*
 * Wraps SimpleDateFormat with Locale.CHINA and builds a new formatter on every call; an empty
 * pattern returns null.
 */
package com.baidu.bdgame.sdk.core;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatDate(Date date, String dateFormat) {
        if (TextUtils.isEmpty(dateFormat)) {
            return null;
        }
        return new SimpleDateFormat(dateFormat, Locale.CHINA).format(date);
    }

    /**
     * Returns null both for an empty pattern and for text that does not parse, so a caller cannot
     * tell the two cases apart.
     */
    public static Date parseDate(String dateStr, String dateFormat) {
        if (TextUtils.isEmpty(dateFormat)) {
            return null;
        }
        DateFormat format = new SimpleDateFormat(dateFormat, Locale.CHINA);
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date fromMillis(long millis) {
        return new Date(millis);
    }
}
