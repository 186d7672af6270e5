/*
 * Formats dates as a 12-hour clock time or a short month-and-day label, using two format objects
 * created once in a static initializer and shared by all callers.
 */
package com.pribetix.sevenworkout.helper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormatterUtils {
    private static final DateFormat timeFormat;
    private static final DateFormat dayFormat;

    static {
        // A single Calendar is given to both formats, so both use the default time zone captured
        // when the class loads.
        Calendar cal = Calendar.getInstance();

        // Gives two-digit hours 01 to 12, minutes and an AM/PM marker. For example, 14:05 prints
        // as 02:05 with the PM marker.
        timeFormat = new SimpleDateFormat("hh:mm a");
        timeFormat.setCalendar(cal);

        // Gives the abbreviated month name followed by a two-digit day, so day 7 prints as 07.
        dayFormat = new SimpleDateFormat("MMM dd");
        dayFormat.setCalendar(cal);
    }

    public static String formatTime(Date date) {
        return timeFormat.format(date);
    }

    public static String formatDay(Date date) {
        return dayFormat.format(date);
    }
}
