package com.google.android.material.datepicker;

import java.util.Calendar;

/**
 * UTC calendars of the date picker, taken from its package-private UtcDates.
 */
public final class d0_2 {

    /** Today at midnight, in UTC. */
    public static Calendar e() {
        return UtcDates.getTodayCalendar();
    }

    /** A UTC copy of the calendar, or a cleared UTC calendar when it is null. */
    public static Calendar f(Calendar calendar) {
        return UtcDates.getUtcCalendarOf(calendar);
    }
}
