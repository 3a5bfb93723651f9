/*
 * Reads IPTC metadata from one image file through Sanselan and sorts its records into a
 * KeywordMetaData. The file is fixed at construction. extractData is the main path and handles
 * only JPEG files: it reads the Photoshop APP13 block and files each keyword, country, province or
 * state, city and sublocation record into the matching list. getKeywords is an older path that
 * collects keywords only and returns an empty list for other formats instead of failing.
 */
package net.ixrirex.geotagger.data.images.extractor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.ixrirex.geotagger.util.FileUtils;

import org.apache.log4j.Logger;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegPhotoshopMetadata;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.apache.sanselan.formats.jpeg.iptc.PhotoshopApp13Data;
import org.apache.sanselan.formats.tiff.TiffDirectory;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.jetbrains.annotations.NotNull;

public class IPTCDataExtractor {
    private static final Logger log = Logger.getLogger(IPTCDataExtractor.class);
    /**
     * Set once by the constructor. Each extract call rereads the file from disk, so changes made
     * to it between calls are picked up.
     */
    private File imageFile;

    public IPTCDataExtractor(File imageFile) throws IOException {
        // The return value is ignored, so construction goes on unless this call throws.
        FileUtils.isReadable(imageFile);
        this.imageFile = imageFile;
    }

    @NotNull
    public KeywordMetaData extractData() throws IOException, ImageReadException {
        IImageMetadata metadata = Sanselan.getMetadata(imageFile);

        // Anything other than JPEG metadata, including TIFF and a file without metadata (null), is
        // rejected here, whereas getKeywords quietly returns an empty list for it.
        if (!(metadata instanceof JpegImageMetadata)) {
            String msg = "Unsupported metadata type: " + (metadata == null ? null : metadata.getClass().getSimpleName());
            log.error(msg);
            throw new IOException(msg);
        }
        JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
        JpegPhotoshopMetadata photoshopMetadata = jpegMetadata.getPhotoshop();
        // A JPEG without a Photoshop APP13 segment has no IPTC data to read. It is logged at error
        // level but still yields an empty result rather than an exception.
        if (photoshopMetadata == null) {
            log.error("Original image metadata is null");
            return new KeywordMetaData();
        }
        KeywordMetaData result = new KeywordMetaData();
        PhotoshopApp13Data app13Data = photoshopMetadata.photoshopApp13Data;
        List<IPTCRecord> iptcRecords = app13Data.getRecords();

        // Records are matched by type and appended in file order, so repeated tags keep all their
        // values. For example, two keyword records 'beach' and 'sea' give keywords [beach, sea].
        // Records of any other type are dropped.
        for (IPTCRecord record : iptcRecords) {
            if (IPTCConstants.IPTC_TYPE_KEYWORDS.equals(record.iptcType)) {
                result.getKeywords().add(record.value);
            } else if (IPTCConstants.IPTC_TYPE_COUNTRY_PRIMARY_LOCATION_NAME.equals(record.iptcType)) {
                result.getLocationCountryList().add(record.value);
            } else if (IPTCConstants.IPTC_TYPE_PROVINCE_STATE.equals(record.iptcType)) {
                result.getLocationStateList().add(record.value);
            } else if (IPTCConstants.IPTC_TYPE_CITY.equals(record.iptcType)) {
                result.getLocationCityList().add(record.value);
            } else if (IPTCConstants.IPTC_TYPE_SUBLOCATION.equals(record.iptcType)) {
                result.getSubLocationList().add(record.value);
            }
        }
        return result;
    }

    @Deprecated
    public List<String> getKeywords() throws IOException, ImageReadException {
        IImageMetadata metadata = Sanselan.getMetadata(imageFile);

        // For TIFF metadata the fields of the first directory are only logged at debug level.
        // Nothing is taken from them, and the method still ends with an empty list.
        if (metadata instanceof TiffImageMetadata) {
            TiffImageMetadata tiffMetadata = (TiffImageMetadata) metadata;
            TiffDirectory tempTiffDir = (TiffDirectory) tiffMetadata.contents.directories.get(0);
            for (int i = 0; i < tempTiffDir.entries.size(); ++i) {
                TiffField tempField = (TiffField) tempTiffDir.entries.get(i);
                log.debug(tempField.getValueDescription());
            }
        }

        if (metadata instanceof JpegImageMetadata) {
            JpegImageMetadata jpegMetadata = (JpegImageMetadata) metadata;
            JpegPhotoshopMetadata photoshopMetadata = jpegMetadata.getPhotoshop();
            if (photoshopMetadata == null) {
                log.error("Original image metadata is null");
                return new ArrayList<String>();
            }
            PhotoshopApp13Data data = photoshopMetadata.photoshopApp13Data;
            List<String> res = new ArrayList<String>();
            for (int i =0; i < data.getRecords().size(); ++i) {
                IPTCRecord rec = (IPTCRecord) data.getRecords().get(i);
                // Record types are compared with == here rather than with equals as in
                // extractData. Only keyword records are kept, in file order.
                if (rec.iptcType == IPTCConstants.IPTC_TYPE_KEYWORDS) {
                    log.debug(rec.getValue());
                    res.add(rec.getValue());
                }
            }

            return res;
        }

        return new ArrayList<String>();
    }
}
