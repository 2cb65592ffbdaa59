/*
 * Public forwarders to two calendar helpers of the package-private UtcDates, placed in its package
 * so that they can reach it.
 */
package com.google.android.material.datepicker;

import java.util.Calendar;

/**
 * UTC calendars of the date picker, taken from its package-private UtcDates.
 */
public final class UtcCalendars {

    /** Today at midnight, in UTC. */
    public static Calendar getTodayCalendar() {
        return UtcDates.getTodayCalendar();
    }

    /** A UTC copy of the calendar, or a cleared UTC calendar when it is null. */
    public static Calendar getUtcCalendarOf(Calendar calendar) {
        return UtcDates.getUtcCalendarOf(calendar);
    }
}
