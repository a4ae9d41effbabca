/*
 * Turns a Date into a relative "time ago" phrase. It subtracts the date from the current clock and
 * picks the largest fixed-length unit the difference reaches.
 */
package com.application.gameoftrades.Utility;

import java.util.Date;

/**
 * Text formats shared by the lists.
 */
public class StringFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    /**
     * Months and years have fixed lengths of 30 and 365 days, so the units are approximate. For
     * example, 45 days gives "1 month ago" and 400 days gives "1 year ago".
     */
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * How long ago date was, in its largest whole unit: "just now" under a minute (and for dates
     * in the future), then e.g. "1 minute ago", "5 hours ago", "3 days ago", "2 weeks ago",
     * "4 months ago", "1 year ago".
     */
    public String preetyTime(Date date) {
        // Counts are whole units taken by integer division, so 119 minutes reads "1 hour ago" and
        // 13 days reads "1 week ago".
        long elapsed = System.currentTimeMillis() - date.getTime();

        if (elapsed < MINUTE)
            return "just now";
        if (elapsed < HOUR)
            return ago(elapsed / MINUTE, "minute");
        if (elapsed < DAY)
            return ago(elapsed / HOUR, "hour");
        if (elapsed < WEEK)
            return ago(elapsed / DAY, "day");
        if (elapsed < MONTH)
            return ago(elapsed / WEEK, "week");
        if (elapsed < YEAR)
            return ago(elapsed / MONTH, "month");
        return ago(elapsed / YEAR, "year");
    }

    private String ago(long count, String unit) {
        // Only a count of exactly 1 keeps the singular unit. A count of 0 never arrives, because
        // anything under a minute has already returned "just now".
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
