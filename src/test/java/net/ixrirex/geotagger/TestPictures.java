/*
 * Builds small JPEG pictures for the tests and writes them to a file. A plain image is encoded
 * with ImageIO first. Its bytes then pass through Sanselan's EXIF rewriter to add the original
 * date and GPS position, and after that through the IPTC rewriter to add records. Each stage takes
 * the previous stage's bytes, so the IPTC segment lands on a picture that already carries its EXIF
 * data. Pass null for what a picture should lack.
 */
package net.ixrirex.geotagger;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;
import org.apache.sanselan.formats.tiff.fieldtypes.FieldType;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Makes small JPEG files for the tests, with an optional GPS position, original date and IPTC
 * records.
 */
public final class TestPictures {

    /** IPTC record types for the records argument of jpeg. */
    public static final Object KEYWORD = IPTCConstants.IPTC_TYPE_KEYWORDS;
    public static final Object CITY = IPTCConstants.IPTC_TYPE_CITY;

    private TestPictures() {
    }

    /**
     * Writes a 64x48 JPEG. latitude and longitude go in together or not at all; records are pairs
     * of an IPTC type and a value.
     */
    public static File jpeg(File file, Double latitude, Double longitude, Date date, Object... records)
            throws Exception {
        // The orange rectangle only gives the encoder some content; the tests never look at the
        // pixels.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(8, 8, 40, 24);
        g.dispose();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // These bytes hold no EXIF or IPTC yet; both stages below rewrite them in memory.
        ImageIO.write(image, "jpg", plain);
        byte[] bytes = plain.toByteArray();

        // Only latitude is tested: longitude is unboxed when the position is written, so it must
        // be non-null whenever latitude is.
        if (latitude != null || date != null) {
            TiffOutputSet outputSet = new TiffOutputSet();
            if (date != null) {
                // EXIF ASCII values end in a NUL, which is counted in the length: 14/07/2021 15:30
                // becomes "2021:07:14 15:30:00", which is 19 characters plus the NUL, giving 20.
                // The date is formatted in the default time zone.
                byte[] text = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").format(date) + "\0")
                        .getBytes(StandardCharsets.US_ASCII);
                outputSet.getOrCreateExifDirectory().add(new TiffOutputField(
                        ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL, FieldType.FIELD_TYPE_ASCII, text.length, text));
            }
            if (latitude != null) {
                // Sanselan takes longitude before latitude here.
                outputSet.setGPSInDegrees(longitude, latitude);
            }
            ByteArrayOutputStream withExif = new ByteArrayOutputStream();
            // The lossless update rewrites only the metadata segment and leaves the encoded image
            // data as it is.
            new ExifRewriter().updateExifMetadataLossless(bytes, withExif, outputSet);
            bytes = withExif.toByteArray();
        }
        if (records.length > 0) {
            List<IPTCRecord> iptc = new ArrayList<IPTCRecord>();
            // Records are read two at a time. An odd count fails on records[i + 1], and a type
            // that is not an IPTCType fails the cast.
            for (int i = 0; i < records.length; i += 2) {
                iptc.add(new IPTCRecord((org.apache.sanselan.formats.jpeg.iptc.IPTCType) records[i],
                        (String) records[i + 1]));
            }
            ByteArrayOutputStream withIptc = new ByteArrayOutputStream();
            // The empty list means the APP13 segment gets only these IPTC records and no other
            // Photoshop blocks.
            new JpegIptcRewriter().writeIPTC(bytes, withIptc, new PhotoshopApp13Data(iptc, new ArrayList<Object>()));
            bytes = withIptc.toByteArray();
        }
        // Overwrites any existing file; the file is returned so callers can create and use it in
        // one expression.
        FileUtils.writeByteArrayToFile(file, bytes);
        return file;
    }
}
