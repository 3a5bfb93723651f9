/*
 * Declares four plain enum constants that carry no fields or methods.
 */
package net.ixrirex.geotagger;

public enum Consts {
    GPS_LONG, GPS_LAT, GPS_ALT, GPS_DESC;

}
