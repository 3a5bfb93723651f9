/*
 * Immutable holder of one picture's position read from its metadata. EMPTY is a shared instance
 * with all three values null, for pictures without GPS data. The altitude has no getter and is
 * seen only through toString.
 */
package net.ixrirex.geotagger.data.images.extractor;

import net.ixrirex.geotagger.gui.GeoFormatUtils;

/**
 * A picture's GPS position in signed degrees; each value is null when the picture lacks it.
 */
public class GPSData {

    public static final GPSData EMPTY = new GPSData(null, null, null);

    private final Double latitude;
    private final Double longitude;
    private final Double altitude;

    public GPSData(Double latitude, Double longitude, Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        // Each value, null included, goes straight to GeoFormatUtils; no null check happens here.
        return GeoFormatUtils.formatLatitude(latitude) + ", " + GeoFormatUtils.formatLongitude(longitude) + ", "
                + GeoFormatUtils.formatAltitude(altitude);
    }
}
