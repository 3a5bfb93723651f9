/*
 * Formats geographic coordinates with a dot as the decimal separator whatever the locale. Digits
 * beyond the kept decimals are cut off, not rounded. The short form keeps two decimals and the
 * long form keeps two to six, and a null BigDecimal gives an empty string.
 */
package net.ixrirex.geotagger.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class NumberFormatUtils {

    private static final DecimalFormat SHORT_COORD_FORMAT;
    private static final DecimalFormat LONG_COORD_FORMAT;

    static {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        symbols.setDecimalSeparator('.');

        SHORT_COORD_FORMAT = new DecimalFormat("##0.00");
        SHORT_COORD_FORMAT.setDecimalFormatSymbols(symbols);
        // DOWN truncates toward zero, so 12.349 prints 12.34 and -0.999 prints -0.99.
        SHORT_COORD_FORMAT.setRoundingMode(RoundingMode.DOWN);

        // The optional # digits drop trailing zeros, so 1.5 prints 1.50 and 1.23456789 prints
        // 1.234567.
        LONG_COORD_FORMAT = new DecimalFormat("##0.00####");
        LONG_COORD_FORMAT.setRoundingMode(RoundingMode.DOWN);
        LONG_COORD_FORMAT.setDecimalFormatSymbols(symbols);
    }

    private NumberFormatUtils() { }

    public static String formatGeoCoordinateShort(double coordinate) {
        return SHORT_COORD_FORMAT.format(coordinate);
    }

    public static String formatGeoCoordinateLong(BigDecimal coordinate) {
        if (coordinate == null) return "";
        return LONG_COORD_FORMAT.format(coordinate.doubleValue());
    }

    public static String formatGeoCoordinateLong(double coordinate) {
        return LONG_COORD_FORMAT.format(coordinate);
    }

}
