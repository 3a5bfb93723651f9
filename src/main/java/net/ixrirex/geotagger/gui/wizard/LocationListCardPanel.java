/*
 * Shows the current user's personal locations in a multi-select list and lets the user add or
 * delete them. Each time the card is shown, its controls are reset and the list model is refilled
 * from the remote location service. The add button opens a dialog, and the location that dialog
 * reports is appended to the model. The delete button first removes the selected entries from the
 * model and then deletes their ids remotely. A nested renderer and formatLocationBounds turn each
 * location into a keyword line followed by a bounding box or a point count.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;
import net.ixrirex.geotagger.remote.LocationService;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.GeoPoint;
import net.ixrirex.geotagger.remote.bean.RestLocation;
import net.ixrirex.geotagger.util.NumberFormatUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Wizard card for viewing, adding and deleting personal locations.
 */
public class LocationListCardPanel extends BaseCard {
    private static final Logger log = Logger.getLogger(LocationListCardPanel.class);
    private static final String LABEL_TEXT =
            "You may customize tagging by adding personal locations. These are defined areas that " +
                    "only apply to you. This step is optional and you can always add more personal locations later.";

    /**
     * Shows the entries of dataModel, so every add or remove on the model is reflected here
     * without touching the list itself.
     */
    private final JList locationsList;
    private final DefaultListModel dataModel = new DefaultListModel();

    /**
     * Taken once when the card is constructed and then used both to list locations and to delete
     * them.
     */
    private LocationService locationService = RemoteServiceProvider.getLocationService();

    public LocationListCardPanel() {
        // adjust GUI with the form data on the panel show event
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                initiateControls();
                initiateData();
            }
        });

        final JTextPane textPane = new JTextPane();
        textPane.setText(LABEL_TEXT);
        // An alpha of 0 makes the pane fully transparent, so the panel behind it shows through the
        // text.
        textPane.setBackground(new Color(0, 0, 0, 0));
        textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, 14));

        locationsList = new JList(dataModel);
        locationsList.setCellRenderer(new LocationCellRenderer());
        locationsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        locationsList.setLayoutOrientation(JList.VERTICAL);
        locationsList.setVisibleRowCount(-1);

        final JPanel centerPanel = createCenterPanel();
        final JPanel locationsPanel = createLocationsListPanel();
        // Fixes the list-and-buttons panel at 200 px high; its width is read from centerPanel at
        // construction time.
        GUITools.setSizes(new Dimension(centerPanel.getWidth(), 200), locationsPanel);

        centerPanel.add(textPane);
        centerPanel.add(locationsPanel);

        this.add(centerPanel);
    }

    private JPanel createLocationsListPanel() {
        final JScrollPane scrollPane = new JScrollPane(locationsList);

        final JButton addButton = new JButton("Add +");
        final JButton deleteButton = new JButton("Del -");
        addButton.setToolTipText("Add a personal location");
        deleteButton.setToolTipText("Delete a personal location");
        // Starts disabled because the list has no selection yet; the selection listener below
        // enables it.
        deleteButton.setEnabled(false);

        locationsList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent ev) {
                // getSelectedIndex returns -1 when nothing is selected, so the button is enabled
                // exactly while at least one row is selected.
                if (locationsList.getSelectedIndex() >= 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        });

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                AddLocationDialog addLocationDialog = new AddLocationDialog(mainFrame, model.getUser());
                addLocationDialog.setCreateLocationListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // The dialog passes the newly created location as the event source;
                        // appending it shows it without reloading from the remote service.
                        final RestLocation created = (RestLocation) e.getSource();
                        dataModel.addElement(created);
                    }
                });
                addLocationDialog.setVisible(true);
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (locationsList.isSelectionEmpty()) {
                    return;
                }
                final int selectedItemsCount = locationsList.getSelectedIndices().length;
                if (confirmDialog("Delete items", "Delete " + selectedItemsCount + " selected location(s)?")) {
                    final List<Long> toRemove = new ArrayList<Long>(selectedItemsCount);
                    // Each pass removes the lowest selected row, and the list's selection shifts
                    // with the model. For example, with rows 1 and 3 selected, row 1 is removed
                    // first, the old row 3 becomes selected row 2, and that row is removed next.
                    // The loop stops when the selection is empty, and toRemove holds the ids in
                    // row order.
                    while (locationsList.getSelectedIndex() != -1) {
                        final Object removed = dataModel.remove(locationsList.getSelectedIndex());
                        toRemove.add(RestLocation.class.cast(removed).getId());
                    }
                    // remove remote
                    removeRemoteLocations(toRemove);
                }
                // Covers both outcomes: after a confirmed delete the selection is empty, while
                // after a cancel it is unchanged and the button stays enabled.
                if (locationsList.isSelectionEmpty()) {
                    deleteButton.setEnabled(false);
                }
            }
        });

        final JPanel buttonsPane = BoxLayoutUtils.createVerticalPanel();
        buttonsPane.add(addButton);
        buttonsPane.add(deleteButton);

        final JPanel panel = BoxLayoutUtils.createHorizontalPanel();
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        panel.add(scrollPane);
        panel.add(buttonsPane);
        return panel;
    }

    /**
     * The remote list is fetched before clear(), so if listLocations throws, the entries already
     * shown stay in place.
     */
    private void initiateData() {
        log.info("Filling locations list");
        final List<RestLocation> locations = locationService.listLocations(model.getUser());
        dataModel.clear();
        for (RestLocation location : locations) {
            dataModel.addElement(location);
        }
        log.info("Locations list is filled");
    }

    /**
     * Deletes ids one at a time. The first RemoteServiceException or other throwable ends the
     * loop, so later ids are not attempted; the error is logged and shown in a dialog.
     */
    private void removeRemoteLocations(List<Long> locationIdList) {
        if (locationIdList.isEmpty()) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        log.info("Removing remote locations: " + locationIdList);

        final User user = model.getUser();
        try {
            for (Long locId : locationIdList) {
                locationService.deleteLocation(user, locId);
            }
            log.info("Successfully removed " + locationIdList.size() + " remote locations in " +
                    (System.currentTimeMillis() - startTime) + " ms");
        } catch (RemoteServiceException e) {
            final String msg = "Cannot remove location.\nRemote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        } catch (Throwable e) {
            final String msg = "Cannot remove location.\nUnexpected error:\n" + e.getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        }
    }

    private class LocationCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Calling super first keeps the default selection and focus colours; only the text is
            // replaced afterwards.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final RestLocation location = RestLocation.class.cast(value);

            // Gives, for example, keywords [beach, sea] as "beach,sea" followed by " (" plus the
            // bounds text and ")".
            String text = StringUtils.join(location.getKeywords(), ",");
            text += " (" + formatLocationBounds(location) + ")";
            setText(text);
            return this;
        }
    }

    @NotNull
    private String formatLocationBounds(RestLocation location) {
        // Only a list of exactly five points is summarised as extremes; any other size, such as 7,
        // is shown as "7 points".
        final List<GeoPoint> points = location.getPoints();
        if (points.size() != 5) {
            return "" + points.size() + " points";
        }
        // The mins start at Double.MAX_VALUE and the maxes at -Double.MAX_VALUE, so the first
        // point sets all four values.
        double minLat = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE;
        double maxLng = -Double.MAX_VALUE;
        for (GeoPoint point : points) {
            minLat = Math.min(minLat, point.getLatitude());
            maxLat = Math.max(maxLat, point.getLatitude());
            minLng = Math.min(minLng, point.getLongitude());
            maxLng = Math.max(maxLng, point.getLongitude());
        }
        final StringBuilder sb = new StringBuilder(44);
        // The output order is max latitude, min latitude, min longitude, max longitude, each
        // formatted by NumberFormatUtils and suffixed with a degree sign and a compass letter.
        sb.append(NumberFormatUtils.formatGeoCoordinateShort(maxLat)).append("° N, ")
                .append(NumberFormatUtils.formatGeoCoordinateShort(minLat)).append("° S, ")
                .append(NumberFormatUtils.formatGeoCoordinateShort(minLng)).append("° W, ")
                .append(NumberFormatUtils.formatGeoCoordinateShort(maxLng)).append("° E");
        return sb.toString();
    }
}
