package net.ixrirex.geotagger.gui.tools;

import javax.swing.JOptionPane;

/**
 * Utility class for showing standard message boxes. Currently contains only two methods
 * that show information and error message boxes. 
 */
public final class MessageBoxUtils {

    /**
     * Only static methods; no instances.
     */
    private MessageBoxUtils() {
    }
    
    /**
     * Show error message
     * 
     * @param message
     */
    public static void showErrorBox(String message) {
        // A null parent centres the box on the screen. The call blocks until the user dismisses
        // it.
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Show information box
     * 
     * @param message
     */
    public static void showInfoBox(String message) {
        JOptionPane.showMessageDialog(null, message, "Info", JOptionPane.INFORMATION_MESSAGE);
    }

}
