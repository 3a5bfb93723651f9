/*
 * Formats nullable latitude, longitude and altitude values as display strings, with a fixed
 * placeholder for null.
 */
package net.ixrirex.geotagger.gui;

import java.text.DecimalFormat;

public class GeoFormatUtils {
    static final String NO_DATA = "[no data]";

    private GeoFormatUtils() {
    }

    public static String formatLatitude(Double latitude) {
        if (latitude == null) {
            return NO_DATA;
        }
        String suffix;
        // Zero is not positive, so 0 gets S here and W for longitude. Negative values are flipped;
        // for example, -33.86882 becomes '33.8688 S'.
        if (latitude > 0) {
            suffix = "N";
        } else {
            latitude = -latitude;
            suffix = "S";
        }
        // The pattern has no required integer digit, so 0.5 prints as '.5000 N'. Separators follow
        // the default locale.
        return new DecimalFormat("##.0000").format(latitude) + " " + suffix;
    }

    public static String formatLongitude(Double longitude) {
        if (longitude == null) {
            return NO_DATA;
        }
        String suffix;
        if (longitude > 0) {
            suffix = "E";
        } else {
            longitude = -longitude;
            suffix = "W";
        }
        return new DecimalFormat("##.0000").format(longitude) + " " + suffix;
    }

    public static String formatAltitude(Double altitude) {
        if (altitude == null) {
            return NO_DATA;
        }
        // The sign is kept and one decimal place is shown; for example, -5 becomes '-5.0 m'.
        return new DecimalFormat("#0.0").format(altitude) + " m";
    }
}
