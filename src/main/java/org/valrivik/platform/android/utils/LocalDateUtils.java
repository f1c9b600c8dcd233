/*
 * Moves between epoch milliseconds and ThreeTen local dates and times by attaching or reading the
 * system default zone.
 */
package org.valrivik.platform.android.utils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

/**
 * Conversions between epoch milliseconds and local dates, in the system time zone.
 */
public final class LocalDateUtils {

    private LocalDateUtils() {
    }

    /**
     * The start of the day.
     */
    public static long getTimeInEpochMilli(LocalDate date) {
        // In a zone whose day starts inside a daylight-saving gap, atStartOfDay gives the first
        // valid time rather than midnight.
        return date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static long getTimeInEpochMilli(LocalDateTime dateTime) {
        return dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    public static LocalDate localDateFromEpochMilli(long epochMilli) {
        // The date is the one seen in the system zone, so epoch 0 in UTC-5 gives 1969-12-31.
        return localDateTimeFromEpochMilli(epochMilli).toLocalDate();
    }

    public static LocalDateTime localDateTimeFromEpochMilli(long epochMilli) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMilli), ZoneId.systemDefault());
    }
}
