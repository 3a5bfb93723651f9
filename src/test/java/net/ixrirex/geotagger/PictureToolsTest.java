/*
 * Exercises the picture helpers against small JPEGs that TestPictures writes into a JUnit
 * temporary folder, which is removed after each test. One test strips GPS data, one feeds in
 * pictures with little or no metadata, and one loads an image and checks the size fitting.
 */
package net.ixrirex.geotagger;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import net.ixrirex.geotagger.data.images.extractor.DateDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.GPSData;
import net.ixrirex.geotagger.data.images.extractor.GPSDataCleaner;
import net.ixrirex.geotagger.data.images.extractor.GPSDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.IPTCDataExtractor;
import net.ixrirex.geotagger.gui.tools.ImageUtils;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The picture helpers nothing in the program calls yet, GPS removal and image loading, and
 * pictures that lack metadata.
 */
public class PictureToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gpsDataCleanerRemovesThePositionAndKeepsTheDate() throws Exception {
        // A fixed instant, so the date read back can be compared exactly.
        Date taken = new Date(1626269400000L);
        File picture = TestPictures.jpeg(folder.newFile("a.jpg"), 48.8584, 2.2945, taken);
        // First checks that the position is really there, so the later nulls prove removal; 1e-4
        // allows for rounding in the stored degrees.
        assertEquals(48.8584, new GPSDataExtractor(picture).getGPSData().getLatitude(), 1e-4);

        new GPSDataCleaner(picture).remove();

        GPSData gpsData = new GPSDataExtractor(picture).getGPSData();
        assertNull(gpsData.getLatitude());
        assertNull(gpsData.getLongitude());
        assertEquals(taken, new DateDataExtractor(picture).getCreateDate());
        // No file named after the picture plus .temp may remain.
        assertFalse(new File(picture.getPath() + ".temp").exists());
    }

    @Test
    public void picturesWithoutGpsOrMetadataAreLeftAloneOrRefused() throws Exception {
        Date taken = new Date(1626269400000L);
        File dated = TestPictures.jpeg(folder.newFile("c.jpg"), null, null, taken);
        File plain = TestPictures.jpeg(folder.newFile("d.jpg"), null, null, null);
        byte[] plainBytes = FileUtils.readFileToByteArray(plain);

        new GPSDataCleaner(dated).remove();
        new GPSDataCleaner(plain).remove();
        // This picture has only a keyword and no position; remove() must simply not throw.
        new GPSDataCleaner(TestPictures.jpeg(folder.newFile("e.jpg"), null, null, null, TestPictures.KEYWORD, "mine")).remove();

        assertEquals(taken, new DateDataExtractor(dated).getCreateDate());
        // A picture with no GPS data at all must come out byte for byte unchanged.
        assertArrayEquals(plainBytes, FileUtils.readFileToByteArray(plain));
        try {
            new IPTCDataExtractor(plain).extractData();
            fail();
        } catch (IOException e) {
            // The IPTC extractor signals a picture without metadata by this exact IOException
            // message.
            assertEquals("Unsupported metadata type: null", e.getMessage());
        }
    }

    @Test
    public void imageUtilsLoadsAPictureAndFitsItsSize() throws Exception {
        File picture = TestPictures.jpeg(folder.newFile("b.jpg"), null, null, null);

        Image image = ImageUtils.loadImage(picture.getAbsolutePath());

        // TestPictures writes pictures 64 by 48 pixels in size.
        assertEquals(64, image.getWidth(null));
        assertEquals(48, image.getHeight(null));
        assertNull(ImageUtils.loadImage(null));
        Dimension small = new Dimension(64, 48);
        // A size that already fits is returned as the same object, not as a copy.
        assertSame(small, ImageUtils.getResizedDimensions(small, new Dimension(520, 400)));
        // Both results keep the aspect ratio within a pixel: 1600/1000 is 1.6 and 500/312 is about
        // 1.6, while 1000/1540 is about 0.649 and 249/384 about 0.648.
        assertEquals(new Dimension(500, 312), ImageUtils.getResizedDimensions(new Dimension(1600, 1000), new Dimension(520, 400)));
        assertEquals(new Dimension(249, 384), ImageUtils.getResizedDimensions(new Dimension(1000, 1540), new Dimension(520, 400)));
    }
}
