package org.valrivik.platform.android.utils;

import android.content.Context;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

import java.util.Locale;

import org.valrivik.platform.android.core.GlobalContext;

/**
 * Dates and times for display, in the app's current locale and the system time zone.
 */
public final class DateFormatUtils {

    private DateFormatUtils() {
    }

    public static String formatDate(Context context, long epochMilli) {
        return formatDate(context, epochMilli, FormatStyle.MEDIUM, null);
    }

    /**
     * A non-empty pattern replaces the localized style.
     */
    public static String formatDate(Context context, long epochMilli, FormatStyle style, String pattern) {
        DateTimeFormatter formatter = pattern == null || pattern.isEmpty()
                ? DateTimeFormatter.ofLocalizedDate(style)
                : DateTimeFormatter.ofPattern(pattern);
        return LocalDateUtils.localDateFromEpochMilli(epochMilli).format(formatter.withLocale(locale(context)));
    }

    public static String formatDateWithPattern(Context context, LocalDate date, String pattern) {
        return date.format(DateTimeFormatter.ofPattern(pattern, locale(context)));
    }

    public static String formatTime(Context context, long epochMilli) {
        return dateTime(epochMilli).format(DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale(context)));
    }

    /**
     * Medium date and short time, for example "3 Mar 2025, 14:05".
     */
    public static String formatDateTime(Context context, long epochMilli) {
        return dateTime(epochMilli).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT).withLocale(locale(context)));
    }

    /**
     * Short date and time, for example "03.03.25, 14:05".
     */
    public static String formatDateTimeSimple(Context context, long epochMilli) {
        return dateTime(epochMilli).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale(context)));
    }

    /**
     * The short week day before formatDateTime, for example "Mon 3 Mar 2025, 14:05".
     */
    public static String formatDateTimeWithWeekDays(Context context, long epochMilli) {
        return dateTime(epochMilli).format(DateTimeFormatter.ofPattern("EEE", locale(context))) + " " + formatDateTime(context, epochMilli);
    }

    private static LocalDateTime dateTime(long epochMilli) {
        return LocalDateUtils.localDateTimeFromEpochMilli(epochMilli);
    }

    private static Locale locale(Context context) {
        Context app = context.getApplicationContext();
        return app instanceof GlobalContext ? ((GlobalContext) app).getCurrentLocale() : Locale.getDefault();
    }
}
