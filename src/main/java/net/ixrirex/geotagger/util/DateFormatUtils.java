/*
 * Static helpers that format a date with a fixed year-month-day hour:minute:second pattern and
 * parse text with a caller-supplied pattern, returning null instead of failing.
 */
package net.ixrirex.geotagger.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class DateFormatUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatUtils() { }

    public static String formatLongDate(Date date) {
        return (date != null) ? new SimpleDateFormat(DATE_PATTERN).format(date) : null;
    }

    @Nullable
    public static Date parseDateQuietly(String dateStr, String datePattern) {
        if (StringUtils.isBlank(dateStr)) return null;

        try {
            // The input is trimmed before parsing, and a ParseException becomes null, so callers
            // cannot tell a malformed string from a blank or null one.
            return new SimpleDateFormat(datePattern).parse(dateStr.trim());
        } catch (ParseException e) {
            return null;
        }
    }

}
