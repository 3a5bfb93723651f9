/*
 * Builds the panel shown after tagging. It holds a transparent HTML message with the processed
 * file count and a clickable link, an optional list of applied keywords, and an OK button that
 * returns to the main view. Each call to buildCompletePanel creates a throwaway builder whose
 * constructor assembles the panel, and AppPanel swaps that panel in.
 */
package net.ixrirex.geotagger.gui;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.ixrirex.geotagger.gui.model.TagResult;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;

import org.apache.log4j.Logger;

public class CompleteTaggingPanelBuilder {

    private static final Logger log = Logger.getLogger(CompleteTaggingPanelBuilder.class);

    /**
     * This is a MessageFormat pattern in which {0} receives the processed file count. A single
     * quote would start a quoted section, so any literal apostrophe added here must be doubled.
     */
    private static final String TEXT =
            "<p style=\"color:black;font-size:12px\">All Done! <br/>" +
                    "{0} pictures were scanned and tagged. <br>" +
                    "For further customization, please visit us at <a href=\"http://www.tagger-home.example\">www.tagger-home.example</a>." +
                    "<br/><br/></p>";

    private JPanel completePanel = BoxLayoutUtils.createVerticalPanel();

    public CompleteTaggingPanelBuilder(final AppPanel appPanel, TagResult result) {
        Dimension frameSize = appPanel.getMainFrame().getSize();
        // The panel takes the frame's full width and its height minus 80 pixels; for example, a
        // 600x500 frame gives 600x420.
        Dimension panelDimension = new Dimension((int)frameSize.getWidth(), (int)frameSize.getHeight() - 80);
        GUITools.setSizes(panelDimension, completePanel);
        completePanel.setBorder(new EmptyBorder(new Insets(12,12,12,12)));

        completePanel.add(buildTopTextPane(result));
        // The keyword list and the 12-pixel gap before it appear only when keywords were applied.
        if (!result.getAppliedKeywords().isEmpty()) {
            completePanel.add(Box.createRigidArea(new Dimension(0,12)));
            completePanel.add(buildKeywordsPanel(result));
        }
        completePanel.add(Box.createRigidArea(new Dimension(0,12)));
        completePanel.add(buildButtonPanel(appPanel));
    }

    public static JPanel buildCompletePanel(AppPanel appPanel, TagResult result) {
        // Only the built panel is kept; the builder object is discarded.
        return new CompleteTaggingPanelBuilder(appPanel, result).completePanel;
    }

    private JEditorPane buildTopTextPane(TagResult result) {
        JEditorPane aboutPane = new JEditorPane("text/html", MessageFormat.format(TEXT, result.getProcessedFiles()));
        GUITools.makeUp(aboutPane);
        // A JEditorPane fires hyperlink events only when it is not editable, so this line is what
        // makes the link clickable.
        aboutPane.setEditable(false);
        // An alpha of 0 makes the background fully transparent, so the panel behind shows through.
        aboutPane.setBackground(new Color(0, 0, 0, 0));
        aboutPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Hover enter and exit events are ignored; only a click opens the browser.
                if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    return;
                }
                // Where the desktop API is unsupported, clicking the link does nothing.
                if (Desktop.isDesktopSupported()) {
                    log.debug("Launching desktop browser.");
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        URL url = e.getURL();
                        if (url == null) {
                            // This falls back to the link text when Swing could not build a URL
                            // from the href. If that text is not a URL either, the exception is
                            // caught below.
                            url = new URL(e.getDescription());
                        }
                        log.debug("Launching URL: " + url);
                        desktop.browse(url.toURI());

                    } catch (Exception ex) {
                        // Any failure to parse or open the link is only logged, and the panel
                        // stays as it is.
                        log.error(ex);
                    }
                }
            }
        });
        return aboutPane;
    }

    private JPanel buildKeywordsPanel(TagResult result) {
        JPanel keywordsPanel = BoxLayoutUtils.createVerticalPanel();
        // The list shows a copy of the keywords taken at this moment, so later changes to the
        // result are not reflected.
        JList list = new JList(result.getAppliedKeywords().toArray(new String[result.getAppliedKeywords().size()]));
        JScrollPane scrollPane = new JScrollPane(list);
        keywordsPanel.add(new JLabel("Here are tags applied: "));
        keywordsPanel.add(Box.createRigidArea(new Dimension(0,6)));
        keywordsPanel.add(scrollPane);
        keywordsPanel.add(Box.createRigidArea(new Dimension(0,6)));
        keywordsPanel.add(new JLabel("You can use the search function is your photo application to find your pictures."));
        return keywordsPanel;
    }

    private JPanel buildButtonPanel(final AppPanel appPanel) {
        JButton button = new JButton("OK");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Returning to the main panel hides this one, which is replaced after the next
                // completed run.
                appPanel.showMainPanel();
            }
        });
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        btnPanel.add(button);
        return btnPanel;
    }
}
