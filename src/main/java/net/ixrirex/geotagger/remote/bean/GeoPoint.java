/*
 * Plain latitude and longitude pair used inside the remote beans. The no-argument constructor and
 * setters let a bean mapper such as Jackson fill it; the two-argument constructor sets both at
 * once.
 */
package net.ixrirex.geotagger.remote.bean;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A point in degrees: north latitude and east longitude.
 */
public class GeoPoint {

    /**
     * Primitive, so an unset value reads as 0.0, never as null.
     */
    private double latitude;
    private double longitude;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
