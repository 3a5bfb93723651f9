package net.ixrirex.geotagger.gui.menu;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Utility class for dialog display
 */
public final class DialogUtils {

    private DialogUtils(){
        //no instantiation.
    }

    public static void showErrorDialog(JFrame frame, String msg){
        JOptionPane.showMessageDialog(
                frame,
                msg,
                "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns true only for Yes. No, or closing the dialog, gives false.
     */
    public static boolean confirmDialog(JFrame frame, String title, String msg){
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(
                frame,
                msg,
                title,
                JOptionPane.YES_NO_OPTION);
    }
}
