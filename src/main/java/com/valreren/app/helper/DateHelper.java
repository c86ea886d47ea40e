package com.valreren.app.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateHelper {

    /**
     * Formats the date with the pattern in the user's locale, as seen in the event's time zone
     * (the device zone when timezoneId is null). A null date gives "".
     */
    public static String formatDate2(Context context, Date date, String pattern, String timezoneId) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, context.getResources().getConfiguration().locale);
        if (timezoneId != null) {
            format.setTimeZone(TimeZone.getTimeZone(timezoneId));
        }
        return format.format(date);
    }
}
