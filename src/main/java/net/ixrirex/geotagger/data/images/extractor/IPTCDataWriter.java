/*
 * Rewrites the IPTC block of a JPEG file in place from a KeywordMetaData. writeIPTCData reads the
 * current metadata and has setIPTCKeywords build a new APP13 record set, which drops the old
 * keyword records and appends the location and keyword values. It then streams the file through
 * Sanselan's rewriter into memory and writes those bytes back over the original. Files whose
 * metadata is present but not JPEG are rejected before anything is written.
 */
package net.ixrirex.geotagger.data.images.extractor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.SanselanException;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.JpegIptcRewriter;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;

public class IPTCDataWriter {
    private static final Logger log = Logger.getLogger(IPTCDataWriter.class);

    private IPTCDataWriter() {
    }

    /**
     * The file is overwritten only after the rewrite has succeeded in memory, so an exception
     * thrown before that point leaves it untouched.
     */
    public static void writeIPTCData(File imageFile, KeywordMetaData metaData) throws SanselanException, IOException {

        IImageMetadata imageMetadata = Sanselan.getMetadata(imageFile);

        // A JPEG with neither EXIF nor Photoshop data gives null; it gets new Photoshop data below.
        if (imageMetadata != null && !(imageMetadata instanceof JpegImageMetadata)) {
            // Right now 'save' works only for JPEG files
            String msg = "Unsupported metadata type: " + imageMetadata;
            log.error(msg);
            throw new IOException(msg);
        }


        // The cast passes null through unchanged, and setIPTCKeywords treats null like a JPEG
        // without Photoshop data.
        PhotoshopApp13Data newData = setIPTCKeywords((JpegImageMetadata) imageMetadata, metaData);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        JpegIptcRewriter rewriter = new JpegIptcRewriter();
        // The output goes to a memory buffer because the rewriter still reads imageFile while it
        // writes. Writing straight to the same file would truncate the input being read.
        rewriter.writeIPTC(imageFile, os, newData);
        log.debug("Keywords set");
        // store the result to a file
        FileUtils.writeByteArrayToFile(imageFile, os.toByteArray());
    }

    private static PhotoshopApp13Data setIPTCKeywords(JpegImageMetadata jpegMetadata, KeywordMetaData metaData) throws IOException, SanselanException {
        JpegPhotoshopMetadata photoshopMetadata = jpegMetadata == null ? null : jpegMetadata.getPhotoshop();
        PhotoshopApp13Data data;
        if (photoshopMetadata == null) {
            log.error("Original image metadata is null. Creating new one");
            // create
            data = new PhotoshopApp13Data(new LinkedList<IPTCRecord>(), new LinkedList<>());
        } else {
            data = photoshopMetadata.photoshopApp13Data;
        }

        // Records are edited through the list returned here, not through a copy made in this
        // method.
        List<IPTCRecord> records = data.getRecords();

        // Only keyword records are replaced. Existing country, state, city and sublocation records
        // stay, and the new location values are appended after them.
        removeOriginalKeywords(records);

        // New records go in a fixed order: countries, states, cities, sublocations, then keywords,
        // with each list kept in its own order.
        for (String countryTag : metaData.getLocationCountryList()) {
            records.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_COUNTRY_PRIMARY_LOCATION_NAME, countryTag));
        }
        for (String stateTag : metaData.getLocationStateList()) {
            records.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_PROVINCE_STATE, stateTag));
        }
        for (String cityTag : metaData.getLocationCityList()) {
            records.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_CITY, cityTag));
        }
        for (String subLocationTag : metaData.getSubLocationList()) {
            records.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_SUBLOCATION, subLocationTag));
        }

        for (String keyword : metaData.getKeywords()) {
            records.add(new IPTCRecord(IPTCConstants.IPTC_TYPE_KEYWORDS, keyword));
        }
		

        // The raw blocks of the source APP13 data are passed on, so they are written back along
        // with the new records.
        return new PhotoshopApp13Data(records, data.getRawBlocks());
    }



    private static void removeOriginalKeywords(List<IPTCRecord> records) {
        // Removal goes through the iterator so the list can shrink during the walk without a
        // ConcurrentModificationException. The list must support removal.
        for (Iterator<IPTCRecord> iterator = records.iterator(); iterator.hasNext(); ) {
            IPTCRecord record = iterator.next();
            if (IPTCConstants.IPTC_TYPE_KEYWORDS.equals(record.iptcType)) {
                iterator.remove();
            }
        }
    }


}
