package net.ixrirex.geotagger.data.images.extractor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.ixrirex.geotagger.util.FileUtils;

import org.apache.log4j.Logger;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

/**
 * Removes GPS longitude and latitude from an image's EXIF and rewrites the file in place.
 */
public class GPSDataCleaner {

    private static final Logger log = Logger.getLogger(GPSDataCleaner.class);

    private File imageFile;
    
    /**
     * If the file is not readable, imageFile stays null and no error is raised here.
     */
    public GPSDataCleaner(File imageFile) throws IOException {
        if (FileUtils.isReadable(imageFile)) {
            this.imageFile = imageFile;
        }
    }    

    /**
     * Metadata types other than TIFF and JPEG are only logged and left untouched.
     */
    public void remove() throws ImageReadException, IOException {
        IImageMetadata imageMetadata = Sanselan.getMetadata(imageFile);
        if (imageMetadata instanceof TiffImageMetadata) {
            log.debug("Picture " + imageFile.getName() + " has TiffImageMetadata");
            removeTiffGPSMetadata((TiffImageMetadata) imageMetadata);
        } else if (imageMetadata instanceof JpegImageMetadata) {
            log.debug("Picture " + imageFile.getName() + " has JpegImageMetadata");
            removeJpegGPSMetadata((JpegImageMetadata) imageMetadata);
        } else {
            // A file without any metadata gives null here and is left untouched too.
            log.warn("Metadata type '" + (imageMetadata == null ? null : imageMetadata.getClass().getCanonicalName()) + "' is unknown.");
        }
     }

    /**
     * Only the four longitude and latitude tags are removed; altitude and other GPS tags stay.
     * Write errors are logged, not thrown.
     */
    private void removeTiffGPSMetadata(TiffImageMetadata tiffMetadata) {
        try {
            long startTime = System.currentTimeMillis();
            TiffOutputSet tiffOutputSet = tiffMetadata.getOutputSet();
            TiffOutputDirectory gpsDirectory = tiffOutputSet.getGPSDirectory();
            // An image without GPS data has no GPS directory, so there is nothing to remove.
            if (gpsDirectory == null) {
                return;
            }
            gpsDirectory.removeField(TiffConstants.GPS_TAG_GPS_LONGITUDE);
            gpsDirectory.removeField(TiffConstants.GPS_TAG_GPS_LONGITUDE_REF);
            gpsDirectory.removeField(TiffConstants.GPS_TAG_GPS_LATITUDE);
            gpsDirectory.removeField(TiffConstants.GPS_TAG_GPS_LATITUDE_REF);
            updateMetadata(tiffOutputSet);
            log.debug("GPS data are removed from " + imageFile.getName() + " in " + (System.currentTimeMillis() - startTime) + "ms.");
        } catch (ImageWriteException e) {
            log.error("Can't remove GPS data from " + imageFile.getName(), e);
        }
    }

    /**
     * JPEG GPS data lives in the EXIF TIFF block, so the TIFF path handles both formats.
     */
    private void removeJpegGPSMetadata(JpegImageMetadata jpegMetadata) {
        // A JPEG without an EXIF block has no GPS data either.
        if (jpegMetadata.getExif() != null) {
            removeTiffGPSMetadata(jpegMetadata.getExif());
        }
    }

    private void updateMetadata(TiffOutputSet tiffOutputSet) {
        // The temp file sits beside the original, for example "photo.jpg" becomes
        // "photo.jpg.temp", so the later move stays in the same directory.
        File tempFile = new File(imageFile.getAbsolutePath() + ".temp");
        try {
            // createNewFile returns false when the file already exists; the stream below then
            // overwrites it.
            tempFile.createNewFile();
        } catch (IOException e) {
            log.error("Can't create temporary file", e);
            return;
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(tempFile));
            ExifRewriter exifRewriter = new ExifRewriter();
            // The lossless rewrite copies image data unchanged and replaces only the EXIF block.
            exifRewriter.updateExifMetadataLossless(imageFile, os, tiffOutputSet);
            os.flush();
            // The stream must be closed before the move. It is nulled so the finally
            // block does not close it a second time.
            os.close();
            os = null;
            // One move replaces the original, so a failed move leaves it in place and is logged.
            Files.move(tempFile.toPath(), imageFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (FileNotFoundException e) {
            log.error("Temporary file is not exist", e);
        } catch (ImageReadException e) {
            log.error("Can't ready picture " + imageFile.getAbsolutePath(), e);
        } catch (ImageWriteException e) {
            log.error("Can't write to temprorary file", e);
        } catch (IOException e) {
            log.error(e, e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
