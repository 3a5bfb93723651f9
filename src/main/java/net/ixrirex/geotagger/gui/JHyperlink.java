/*
 * Shows the text as an HTML link, with the URL as tooltip and a hand cursor; a click opens the URL
 * through java.awt.Desktop.
 */
package net.ixrirex.geotagger.gui;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * A label that looks like a link and opens its URL in the desktop browser when clicked.
 */
public class JHyperlink extends JLabel {

    private static final Logger log = Logger.getLogger(JHyperlink.class);

    public JHyperlink(String text, final String url) {
        super("<html><a href=\"" + url + "\">" + text + "</a></html>");
        setToolTipText(url);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // On a platform without Desktop support the click is silently ignored.
                if (!Desktop.isDesktopSupported()) {
                    return;
                }
                try {
                    Desktop.getDesktop().browse(new URI(url));
                } catch (Exception ex) {
                    log.error(ex);
                }
            }
        });
    }
}
