/*
 * Formats and parses dates in the device's default time zone. A new SimpleDateFormat is made for
 * each call, so both directions use the same pattern and no formatter is shared across threads.
 */
package com.lorriria.nt.ability.plugin.datepickerview;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts between ms timestamps and local "yyyy-MM-dd" (with showTime "yyyy-MM-dd HH:mm") text.
 */
public class DateFormatUtils {
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * Returns 0 for text that doesn't parse.
     */
    public static long str2Long(String date, boolean showTime) {
        // Only ParseException is caught. Parsing stops at the end of a matching prefix, so
        // trailing text is ignored, and the time part is 0 when showTime is false.
        try {
            return format(showTime).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String long2Str(long timestamp, boolean showTime) {
        return format(showTime).format(new Date(timestamp));
    }

    private static SimpleDateFormat format(boolean showTime) {
        // Locale.ROOT keeps the digits ASCII whatever the device locale is.
        return new SimpleDateFormat(showTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.ROOT);
    }
}
