/*
 * Stand-in for JAI's PlanarImage (see JAI.java): a decoded picture handed out as a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {

    private final BufferedImage image;

    PlanarImage(BufferedImage image) {
        this.image = image;
    }

    public BufferedImage getAsBufferedImage() {
        return image;
    }
}
