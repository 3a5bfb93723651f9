/*
 * Loads images from disk through JAI and works out the size at which an image should be drawn
 * inside a given area. getResizedDimensions first narrows the area by a fixed border while keeping
 * its aspect ratio. It returns the image size unchanged when the image already fits. Otherwise it
 * picks a scaled size that keeps the image's aspect ratio, choosing which side to fix by comparing
 * the orientations of the image and the area.
 */
package net.ixrirex.geotagger.gui.tools;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

import org.apache.log4j.Logger;

/**
 * Collections of utility methods that helps work with images 
 */
public class ImageUtils {

    private static final Logger log = Logger.getLogger(ImageUtils.class);
    
    /**
     * The number of pixels taken off the target width before fitting; the target height shrinks in
     * the same proportion.
     */
    private static final int BORDER = 20;

    /**
     * Loads Image based on it's path on a disk 
     * 
     * @param filePath
     * @return loaded image or <code>null</code> if <em>filePath</em> is <code>null</code>
     * @throws IOException
     */
    public static Image loadImage(String filePath) throws IOException {
        log.debug("Loading image");
        long startTime = System.currentTimeMillis();
        if (filePath == null) {
            return null;
        }
        // The JAI "fileload" operation reads the file at that path, and getAsBufferedImage renders
        // the whole image into memory.
        PlanarImage im = JAI.create("fileload", filePath);
        BufferedImage image = im.getAsBufferedImage();
        log.debug("Image loaded in " + (System.currentTimeMillis() - startTime) + " ms");
        return image;
    }

    public static Dimension getResizedDimensions(Dimension imgSize, Dimension targetRec) {
        // The height is scaled by the same factor as the narrowed width. For a 400x300 area the
        // width becomes 380, and the height becomes 380 / 400 * 300 = 285.
        double targetRecHeight = (double) (targetRec.width - BORDER) / targetRec.getWidth()
                * targetRec.getHeight();
        targetRec = new Dimension(targetRec.width - BORDER, (int) targetRecHeight);

        log.debug("Resizing image...");

        Dimension result;

        // Small images are never enlarged; the same Dimension object that was passed in is
        // returned.
        if (((imgSize.height <= targetRec.height) && (imgSize.width <= targetRec.width))) {
            result = imgSize;
        } else {
            double imgAspectRatio = imgSize.getWidth() / imgSize.getHeight();

            // In a square area the longer side of the image is set to the area side. For example,
            // a 1000x500 image in a 380x380 area has aspect ratio 2 and becomes 380x190.
            if (targetRec.width == targetRec.height) {
                if (imgAspectRatio >= 1.0) {
                    result = new Dimension(targetRec.width, (int) (targetRec.width / imgAspectRatio));
                } else {
                    result = new Dimension((int) (targetRec.height * imgAspectRatio), targetRec.height);
                }
            } else if ((imgSize.height >= imgSize.width) && (targetRec.width > targetRec.height)) {
                // A portrait or square image in a landscape area is limited by height. For
                // example, a 600x900 image in a 380x285 area becomes 190x285.
                result = new Dimension((int) (targetRec.getHeight() * imgAspectRatio), targetRec.height);
            } else if ((imgSize.width >= imgSize.height) && (targetRec.height > targetRec.width)) {
                // A landscape or square image in a portrait area is limited by width, so the
                // height follows from the aspect ratio.
                result = new Dimension(targetRec.width, (int) (targetRec.width / imgAspectRatio));
            } else if ((imgSize.width > imgSize.height) && (targetRec.width > targetRec.height)) {
                // When the image and the area share an orientation, the side that overshoots by
                // the larger factor is fixed. For example, a 1600x1000 image in a 380x285 area
                // gives 1000 / 285 = 3.51 against 1600 / 380 = 4.21, so the width is fixed and the
                // result is 380x237.
                if (imgSize.getHeight() / targetRec.getHeight() > imgSize.getWidth() / targetRec.getWidth()) {
                    log.debug("hor height reduce");
                    result = new Dimension((int) (targetRec.height * imgAspectRatio), targetRec.height);
                } else {
                    log.debug("hor width reduce");
                    result = new Dimension(targetRec.width, (int) (targetRec.width / imgAspectRatio));
                }
            } else if ((imgSize.height > imgSize.width) && (targetRec.height > targetRec.width)) {
                // This applies the same larger-factor rule as above, here to a portrait image in a
                // portrait area.
                if (imgSize.getHeight() / targetRec.getHeight() > imgSize.getWidth() / targetRec.getWidth()) {
                    log.debug("vert height reduce");
                    result = new Dimension((int) (targetRec.height * imgAspectRatio), targetRec.height);
                } else {
                    log.debug("hor width reduce");
                    result = new Dimension(targetRec.width, (int) (targetRec.width / imgAspectRatio));
                }
            } else {
                // When no branch above matches, the narrowed target size itself is returned.
                result = targetRec;
            }
        }
        return result;
    }

}
