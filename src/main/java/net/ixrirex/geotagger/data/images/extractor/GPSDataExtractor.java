/*
 * Reads longitude, latitude and optional altitude from a TIFF or JPEG image through Sanselan and
 * returns them as GPSData. getGPSData times the metadata read. It then sends TIFF metadata, and
 * the EXIF block of JPEG metadata, to getTiffMetadata. Any other or missing metadata yields
 * GPSData.EMPTY. The constructor keeps the file only if FileUtils.isReadable accepts it.
 */
package net.ixrirex.geotagger.data.images.extractor;

import java.io.File;
import java.io.IOException;

import net.ixrirex.geotagger.util.FileUtils;

import org.apache.log4j.Logger;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;

public class GPSDataExtractor {

    private static final Logger log = Logger.getLogger(GPSDataExtractor.class);

    private File imageFile;

    public GPSDataExtractor(File imageFile) throws IOException {
        if (FileUtils.isReadable(imageFile)) {
            this.imageFile = imageFile;
        }
    }

    public GPSData getGPSData() throws IOException, ImageReadException {
        log.debug("Getting metadata");
        long startTime = System.currentTimeMillis();
        IImageMetadata metadata = Sanselan.getMetadata(imageFile);
        log.debug("Metadata extracted in " + (System.currentTimeMillis() - startTime) + " ms");

        if (metadata instanceof TiffImageMetadata) {
            return getTiffMetadata((TiffImageMetadata) metadata);
        } else if (metadata instanceof JpegImageMetadata) {
            return getJpegMetadata((JpegImageMetadata) metadata);
        } else {
            log.debug("Not jpeg/tiff instance...");
            return GPSData.EMPTY;
        }
    }

    private GPSData getTiffMetadata(TiffImageMetadata tiffMetadata) throws ImageReadException {
        // Null arrives here when a JPEG has no EXIF block.
        if (null == tiffMetadata) {
            log.error("No jpeg/tiff metadata");
            return GPSData.EMPTY;
        }
        TiffImageMetadata.GPSInfo gpsInfo = tiffMetadata.getGPS();
        if (null == gpsInfo) {
            return GPSData.EMPTY;
        } else {
            // Sanselan applies the reference fields, so west longitudes and south latitudes come
            // out as negative degrees.
            double longitude = gpsInfo.getLongitudeAsDegreesEast();
            double latitude = gpsInfo.getLatitudeAsDegreesNorth();
            TiffField altitudeField = tiffMetadata.findField(TiffConstants.GPS_TAG_GPS_ALTITUDE);
            // Altitude stays null when the tag is absent or its description does not parse as a
            // number; a parse failure is logged, not thrown.
            Double altitude = null;
            if (altitudeField != null) {
                try {
                    altitude = Double.parseDouble(altitudeField.getValueDescription());
                } catch (Exception e) {
                    log.error("Failed to parse altitude. Error: " + e, e);
                }
            }
            // GPSData takes latitude before longitude, the reverse of the order in which they are
            // read above.
            GPSData gpsData = new GPSData(latitude, longitude, altitude);
            log.debug("GPS data: " + gpsData);
            return gpsData;
        }
    }

    private GPSData getJpegMetadata(JpegImageMetadata jpegMetadata) throws ImageReadException {
        return getTiffMetadata(jpegMetadata.getExif());
    }
}
