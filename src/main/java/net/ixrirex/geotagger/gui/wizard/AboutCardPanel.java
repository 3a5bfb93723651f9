/*
 * Builds the wizard's about card: a read-only HTML text pane of fixed size with a transparent
 * background, next to an image loaded from the classpath, set in a padded horizontal row. Each
 * time the card is shown, its component listener reruns initiateControls, which applies the base
 * card's setup and then disables the backward button.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class AboutCardPanel extends BaseCard {
    private static final Logger log = Logger.getLogger(AboutCardPanel.class);
    
    /**
     * Width and height are applied as size, minimum, maximum and preferred size alike, so a box
     * layout can neither stretch nor shrink the text pane.
     */
    private static final int ABOUT_PANE_WIDTH = 180;
    private static final int ABOUT_PANE_HEIGHT = 200;
    
    private static final String INFO_TEXT = 
            "<p style=\"color:black;font-size:12px\">Hi! I am here to help you automatically add tags to your pictures. You can then easily search for your pictures.<p>";

    public static final String DEFAULT_IMG = "img/about-resort.png";

    /**
     * The super call comes first and the backward button is disabled only after it, so this card's
     * setting is the last one applied on each show.
     */
    @Override
    protected void initiateControls() {
        super.initiateControls();
        controlPanel.setEnabledBackwardBtn(false);
    }
    
    
    public AboutCardPanel() {
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                initiateControls();
            }
        });
        
        JEditorPane aboutPane = new JEditorPane("text/html", INFO_TEXT);
        aboutPane.setEditable(false);
        // An alpha of zero makes the background fully transparent, so the panel behind shows
        // through the text.
        aboutPane.setBackground(new Color(0,0,0,0));

        aboutPane.setSize(ABOUT_PANE_WIDTH, ABOUT_PANE_HEIGHT);
        aboutPane.setMinimumSize(new Dimension(ABOUT_PANE_WIDTH, ABOUT_PANE_HEIGHT));
        aboutPane.setMaximumSize(new Dimension(ABOUT_PANE_WIDTH, ABOUT_PANE_HEIGHT));
        aboutPane.setPreferredSize(new Dimension(ABOUT_PANE_WIDTH, ABOUT_PANE_HEIGHT));
        
        GUITools.makeUp(aboutPane);
        
        JPanel centerPanel = BoxLayoutUtils.createHorizontalPanel();
        centerPanel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
        // A fixed 20-pixel gap comes before the text, inside the 12-pixel empty border.
        centerPanel.add(Box.createRigidArea(new Dimension(20 ,0)));
        centerPanel.add(aboutPane);
        centerPanel.add(new JLabel(readImageIcon(DEFAULT_IMG)));
        
        add(centerPanel);
    }

    /**
     * Reads an image through the context class loader from the classpath. If ImageIO throws an
     * IOException, the method returns null, and a JLabel given a null icon shows no image. The
     * stream is closed quietly in every case.
     */
    public static ImageIcon readImageIcon(String fileName) {
        InputStream is = null;
        try {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
            BufferedImage bufferedImage = ImageIO.read(is);
            return new ImageIcon(bufferedImage);
        } catch (IOException e) {
            // unreadable image: no icon
        } finally {
            IOUtils.closeQuietly(is);
        }
        return null;
    }
}
