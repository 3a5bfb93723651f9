/*
 * Shows a modal help dialog of fixed size, whose short HTML text sits in a read-only editor pane.
 * Links in the text are opened with the desktop's default handler. The constructor sizes and
 * centres the dialog and then calls initComponents, which builds the text pane, its hyperlink
 * listener and the Close button. The listener acts only when a link is activated, and it logs any
 * failure without showing the user anything.
 */
package net.ixrirex.geotagger.gui.menu;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;

import org.apache.log4j.Logger;

public class HelpDialog extends JDialog {

    private static final Logger log = Logger.getLogger(HelpDialog.class);

    /**
     * The HTML shown in the pane; its anchors are what the hyperlink listener reacts to.
     */
    private static final String PANE_TEXT = "<p>" +
            "iPictDB client application automatically scans selected folders " +
            "and appends keywords&tags to your pictures.<br/><br/>" +
            "For further information or support on the iPictDB service, please visit " +
            "<a href=\"http://www.photo-service.example\">www.photo-service.example</a>." +
            "<br/><br/>" +
            "If you encounter any issues with this application, please email " +
            "<a href=\"mailto:support@photo-service.example\">support@photo-service.example</a>." +
            "</p>";

    public HelpDialog(Frame parent){
        // A modal dialog: setVisible(true) blocks the caller until the dialog is disposed.
        super(parent, "Help", true);
        setSize(350, 250);
        setResizable(false);
        setLocationRelativeTo(parent);
        initComponents();
    }

    private void initComponents(){
        final JEditorPane textPane = new JEditorPane("text/html", PANE_TEXT);
        // A JEditorPane fires hyperlink events only while it is not editable, so the link handling
        // below depends on this line.
        textPane.setEditable(false);
        // An alpha of 0 makes the background fully transparent, so the text sits on the dialog's
        // own colour.
        textPane.setBackground(new Color(0, 0, 0, 0));
        // Keeps the current font family but sets a plain style at 12 points.
        textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, 12));
        textPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Hover events, entering and leaving a link, also arrive here; only a click is
                // acted on.
                if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    return;
                }
                // Without desktop support a click on a link does nothing at all.
                if (Desktop.isDesktopSupported()) {
                    log.debug("Launching desktop browser.");
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        URL url = e.getURL();
                        // getURL can be null when Swing could not turn the href into a URL. The
                        // raw href from getDescription is then parsed instead, and a malformed one
                        // throws into the catch below.
                        if(url == null) {
                            url = new URL(e.getDescription());
                        }
                        log.debug("Launching URL: " + url);
                        // URI conversion and browse can fail in several ways, including a syntax
                        // error, an I/O error or an unsupported action; the single catch below
                        // handles them all.
                        desktop.browse(url.toURI());
                    } catch (Exception ex) {
                        // A failed launch is only logged.
                        log.error(ex);
                    }
                }
            }
        });


        JButton closeBtn = new JButton("Close");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                HelpDialog.this.dispose();
            }
        });

        JPanel btnsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        btnsPanel.add(closeBtn);

        JPanel mainPanel = BoxLayoutUtils.createVerticalPanel();
        // Leaves 12 pixels of empty space on every side of the content.
        mainPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));

        mainPanel.add(Box.createHorizontalGlue());
        mainPanel.add(textPane);
        mainPanel.add(Box.createHorizontalGlue());
        mainPanel.add(btnsPanel);

        add(mainPanel);
    }
}
