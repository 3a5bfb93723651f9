/*
 * Static helpers that build JPanels with a vertical or horizontal BoxLayout or with a GridLayout,
 * fill a vertical panel with components, and set one alignment on a group of components.
 */
package net.ixrirex.geotagger.gui.tools;

import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panels laid out by BoxLayout or GridLayout, and alignment of the components in them.
 */
public final class BoxLayoutUtils {

    private BoxLayoutUtils() {
    }

    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        // BoxLayout must be given the very panel it lays out, so the panel is created first and
        // the layout is set afterwards.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    public static JPanel createGridPanel(int rows, int columns) {
        // Gaps are 5 pixels both ways; GridLayout throws IllegalArgumentException when rows and
        // columns are both zero.
        return new JPanel(new GridLayout(rows, columns, 5, 5));
    }

    public static JPanel wrapInVerticalPanel(JComponent... components) {
        JPanel panel = createVerticalPanel();
        for (JComponent component : components) {
            panel.add(component);
        }
        return panel;
    }

    /**
     * BoxLayout reads the value as 0.0 for left, 0.5 for centre and 1.0 for right.
     */
    public static void setGroupAlignmentX(JComponent[] components, float alignment) {
        for (JComponent component : components) {
            component.setAlignmentX(alignment);
        }
    }

    public static void setGroupAlignmentY(JComponent[] components, float alignment) {
        for (JComponent component : components) {
            component.setAlignmentY(alignment);
        }
    }
}
