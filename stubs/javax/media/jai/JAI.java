/*
 * Stand-in for the Java Advanced Imaging library (JAI), which no registry here serves. It holds
 * only what ImageUtils calls: the "fileload" operation, decoded through ImageIO.
 */
package javax.media.jai;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /**
     * Runs the named operation. Only "fileload" with a file path is known; the file is read at
     * once, and an unreadable file throws as JAI's operation does.
     */
    public static PlanarImage create(String operationName, Object parameter) {
        if (!"fileload".equalsIgnoreCase(operationName)) {
            throw new IllegalArgumentException("Operation not supported by this stand-in: " + operationName);
        }
        try {
            java.awt.image.BufferedImage image = ImageIO.read(new File(String.valueOf(parameter)));
            if (image == null) {
                throw new IllegalArgumentException("No decoder for " + parameter);
            }
            return new PlanarImage(image);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
