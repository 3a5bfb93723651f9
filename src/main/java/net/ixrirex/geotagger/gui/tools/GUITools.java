package net.ixrirex.geotagger.gui.tools;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Sizing and look helpers for Swing components.
 */
public final class GUITools {

    private GUITools() {
    }

    /**
     * Fixes the minimum, maximum and preferred size of each component to the given size.
     */
    public static void setSizes(Dimension size, JComponent... components) {
        for (JComponent component : components) {
            component.setMinimumSize(size);
            component.setMaximumSize(size);
            component.setPreferredSize(size);
        }
    }

    /**
     * Gives an HTML pane the font of a plain label, so its text looks like the rest of the window.
     */
    public static void makeUp(JEditorPane pane) {
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(new JLabel().getFont());
    }

    /**
     * Gives every component the largest preferred size among them.
     */
    public static void makeSameSize(JComponent[] components) {
        int width = 0;
        int height = 0;
        for (JComponent component : components) {
            width = Math.max(width, component.getPreferredSize().width);
            height = Math.max(height, component.getPreferredSize().height);
        }
        setSizes(new Dimension(width, height), components);
    }

    public static void createRecommendedMargin(JButton[] buttons) {
        for (JButton button : buttons) {
            button.setMargin(new Insets(2, 12, 2, 12));
        }
    }

    /**
     * Lets a text field grow in width only, so a box layout does not stretch it vertically.
     */
    public static void fixTextFieldSize(JTextField field) {
        field.setMaximumSize(new Dimension(Integer.MAX_VALUE, field.getPreferredSize().height));
    }
}
