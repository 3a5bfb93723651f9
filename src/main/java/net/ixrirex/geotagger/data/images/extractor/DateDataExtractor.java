/*
 * Reads the EXIF original date-time from a TIFF or JPEG image through Sanselan. getCreateDate
 * fetches the metadata, then sends TIFF metadata directly, and JPEG metadata through its EXIF
 * block, into one private overload. It returns null when the format is unknown or no date is
 * found. The constructor keeps the file only when FileUtils.isReadable accepts it; otherwise the
 * field stays null for the later metadata read.
 */
package net.ixrirex.geotagger.data.images.extractor;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.ixrirex.geotagger.util.FileUtils;

import org.apache.log4j.Logger;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.fieldtypes.FieldType;

public class DateDataExtractor {

    private static final Logger log = Logger.getLogger(DateDataExtractor.class);

    private File imageFile;
    
    public DateDataExtractor(File imageFile) throws IOException {
        if (FileUtils.isReadable(imageFile)) {
            this.imageFile = imageFile;
        }
    }

    public Date getCreateDate() throws ImageReadException, IOException {
        IImageMetadata imageMetadata = Sanselan.getMetadata(imageFile);
        if (imageMetadata instanceof TiffImageMetadata) {
            return getCreateDate((TiffImageMetadata) imageMetadata);
        } else if (imageMetadata instanceof JpegImageMetadata) {
            return getCreateDate(((JpegImageMetadata) imageMetadata).getExif());
        } else {
            // An unknown format, including null metadata for a file with none, yields null rather
            // than an exception.
            log.warn("Unknown metadata format " + imageMetadata);
            return null;
        }
    }

    private Date getCreateDate(TiffImageMetadata tiffImageMetadata) throws ImageReadException {
        TagInfo tagInfo = ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL;
        // Rebuilds the original date-time tag as a TagInfo.Date with the same name, tag number and
        // length, so that getValue can return a Date; FIELD_TYPE_SHORT is the field type passed
        // in.
        TagInfo.Date dateInfo = new TagInfo.Date(tagInfo.name, tagInfo.tag, FieldType.FIELD_TYPE_SHORT, tagInfo.length);
        // A JPEG without an EXIF block passes null here.
        TiffField tiffField = tiffImageMetadata == null ? null : tiffImageMetadata.findField(dateInfo);
        // A null field or result means the image carries no original date.
        Object result = tiffField == null ? null : dateInfo.getValue(tiffField);
        if (result == null) {
            log.debug("Is no date in image " + imageFile.getName());
            return null;
        } else if (result instanceof Date) {
            log.debug("Found date [" + result + "] in image " + imageFile.getName());
            return (Date) result;
        } else {
            log.warn("Unknown date result type " + result.getClass().getCanonicalName());
            return null;
        }
    }

}
