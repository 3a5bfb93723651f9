/*
 * Builds a modal dialog that defines a personal location area from N/S/W/E coordinates plus
 * comma-separated keywords and submits it to the remote location service. The user can type an
 * address and press Translate, which geocodes it, fills the four coordinate fields from the first
 * result's viewport and fetches a map image. Or the user can type coordinates and press Show,
 * which validates them and fetches a map for that box. Add validates keywords and coordinates,
 * creates the location remotely, passes the result to the registered listener and disposes the
 * dialog. Every time the dialog is shown, its fields and map image are reset.
 */
package net.ixrirex.geotagger.gui.wizard;

import com.google.code.geocoder.model.GeocoderGeometry;
import com.google.code.geocoder.model.GeocoderResult;
import com.google.code.geocoder.model.LatLng;
import com.google.code.geocoder.model.LatLngBounds;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

import net.ixrirex.geotagger.bean.LocationArea;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;
import net.ixrirex.geotagger.remote.GeocoderGoogleService;
import net.ixrirex.geotagger.remote.GeocoderService;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.GeoPoint;
import net.ixrirex.geotagger.remote.bean.MapRequest;
import net.ixrirex.geotagger.remote.bean.RestLocation;
import net.ixrirex.geotagger.util.NumberFormatUtils;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddLocationDialog extends JDialog {
    private static final Logger log = Logger.getLogger(AddLocationDialog.class);
    /**
     * Classpath resource shown in the map label whenever no map has been fetched or a fetch
     * returned no bytes.
     */
    private static final String DEFAULT_IMAGE_PATH = "img/map-icon.png";
    private static final String PANE_TEXT = "<p>You can enter/define a box using latitude, longitude or you can " +
            "enter a street address and we will translate it for you<br/><a href=\"http://maps.google.com\">" +
            "Visit Google Maps site</a>.</p>";
    /**
     * Pixel size of the map label, also sent as the requested map image size and used for the
     * blank fallback image.
     */
    private static final int IMG_X_SIZE = 160;
    private static final int IMG_Y_SIZE = 165;
    private JEditorPane textPane;
    private JTextArea keywordsArea = new JTextArea();
    private JTextArea addressArea = new JTextArea();
    private JButton translateButton = new JButton("Translate");
    /**
     * One icon instance is shared by the label; handlers swap its image and then repaint the label
     * instead of replacing the icon.
     */
    private ImageIcon mapImage = new ImageIcon();
    private JLabel mapImageLabel = new JLabel(mapImage);
    private JTextField topFld = new JTextField();
    private JTextField bottomFld = new JTextField();
    private JTextField leftFld = new JTextField();
    private JTextField rightFld = new JTextField();
    private JButton showButton = new JButton("Show");
    private JButton addButton = new JButton("Add");
    private JButton cancelButton = new JButton("Cancel");

    private GeocoderService geoService = new GeocoderGoogleService();

    /**
     * Optional callback for a created location; when null, Add just closes the dialog.
     */
    private ActionListener createLocationListener;

    /**
     * Owner passed with the new area to the remote addLocation call.
     */
    private final User user;

    /**
     * Modal dialog sized like the main frame and centered on screen; setSize must come before
     * alignUI because the layout reads getWidth().
     */
    AddLocationDialog(Frame mainFrame, User user) {
        super(mainFrame, "Add personal location", true);
        setSize(mainFrame.getSize());
        setResizable(false);
        setLocationRelativeTo(null);

        this.user = user;

        initComponents();
        alignUI();
        // Clears all inputs on each show, so a dialog reopened after dispose starts empty rather
        // than keeping the previous entry.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                keywordsArea.setText("");
                addressArea.setText("");
                topFld.setText("");
                bottomFld.setText("");
                leftFld.setText("");
                rightFld.setText("");
                mapImage.setImage(loadDefaultImg());
                mapImageLabel.setToolTipText("");
            }
        });
    }

    private void initComponents() {
        textPane = new JEditorPane("text/html", PANE_TEXT);
        textPane.setEditable(false);
        // Alpha 0 makes the pane's background fully transparent, so the HTML text sits on the
        // dialog background.
        textPane.setBackground(new Color(0, 0, 0, 0));
        textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, 12));

        keywordsArea.setToolTipText("Use comma to separate tags or keywords");
        addressArea.setToolTipText("Type the address of location to define geo area");
        topFld.setToolTipText("North latitude (-90;90)");
        bottomFld.setToolTipText("South latitude (-90;90)");
        leftFld.setToolTipText("West longitude (-180;180)");
        rightFld.setToolTipText("East longitude (-180;180)");
        translateButton.setToolTipText("Translate address into location area");

        addressArea.setFocusTraversalKeysEnabled(true);
        // Tab would otherwise be typed into the text area; it is consumed here and focus jumps to
        // the Translate button instead.
        addressArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    translateButton.grabFocus();
                    e.consume();
                }
            }
        });
        keywordsArea.setFocusTraversalKeysEnabled(true);
        // Same Tab redirect, sending focus from the keywords area to the Add button.
        keywordsArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    addButton.grabFocus();
                    e.consume();
                }
            }
        });

        textPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act; hover enter and exit events are ignored.
                if (!HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) return;

                // Without desktop support a click does nothing, and browse failures are only
                // logged.
                if (Desktop.isDesktopSupported()) {
                    log.debug("Launching desktop browser.");
                    Desktop desktop = Desktop.getDesktop();

                    try {
                        URL url = e.getURL();
                        // Falls back to the link's description text when the pane could not
                        // resolve a URL.
                        if (url == null) url = new URL(e.getDescription());
                        log.debug("Launching URL: " + url);
                        desktop.browse(url.toURI());
                    } catch (Exception ex) {
                        log.error(ex);
                    }
                }
            }
        });
        // Geocodes the address on the event thread; a blank address changes nothing apart from
        // toggling the two buttons off and back on.
        translateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showButton.setEnabled(false);
                translateButton.setEnabled(false);
                String text = addressArea.getText();

                if (StringUtils.isNotBlank(text)) {
                    List<GeocoderResult> locations = geoService.findLocations(text);
                    // No geocoding match clears the coordinate box and restores the default image
                    // and an empty tooltip.
                    if (locations.isEmpty()) {
                        topFld.setText("");
                        bottomFld.setText("");
                        leftFld.setText("");
                        rightFld.setText("");

                        mapImageLabel.setToolTipText("");
                        mapImage.setImage(loadDefaultImg());
                        mapImageLabel.repaint();
                    } else {
                        // Only the first result is used; its viewport's northeast corner gives N
                        // and E, and its southwest corner gives S and W.
                        GeocoderGeometry geometry = locations.get(0).getGeometry();
                        LatLng northeast = geometry.getViewport().getNortheast();
                        LatLng southwest = geometry.getViewport().getSouthwest();

                        topFld.setText(NumberFormatUtils.formatGeoCoordinateLong(northeast.getLat()));
                        bottomFld.setText(NumberFormatUtils.formatGeoCoordinateLong(southwest.getLat()));
                        leftFld.setText(NumberFormatUtils.formatGeoCoordinateLong(southwest.getLng()));
                        rightFld.setText(NumberFormatUtils.formatGeoCoordinateLong(northeast.getLng()));

                        MapRequest request = buildMapRequest(geometry);
                        byte[] mapImg = geoService.getMapImg(request);
                        try {
                            // No map bytes (null) give the default image, as in the Show handler.
                            mapImage.setImage(mapImg == null ? loadDefaultImg() : ImageIO.read(new ByteArrayInputStream(mapImg)));
                            String formattedAddress = locations.get(0).getFormattedAddress();
                            mapImageLabel.setToolTipText(formattedAddress);
                            mapImageLabel.repaint();
                        } catch (IOException ex) {
                            log.error(ex);
                        }
                    }
                }
                showButton.setEnabled(true);
                translateButton.setEnabled(true);
            }
        });
        // Shows a map for the typed box; on validation errors it reports all messages at once and
        // re-enables both buttons before returning.
        showButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showButton.setEnabled(false);
                translateButton.setEnabled(false);
                List<String> errors = validateCoordinates();
                if (!errors.isEmpty()) {
                    showErrorDialog(StringUtils.join(errors, "\n"));
                    showButton.setEnabled(true);
                    translateButton.setEnabled(true);
                    return;
                }
                // Safe to ignore parse errors here because validateCoordinates just confirmed all
                // four fields parse.
                MapRequest request = buildMapRequest();
                byte[] mapImg = geoService.getMapImg(request);

                mapImageLabel.setToolTipText("");
                if (mapImg == null) {
                    mapImage.setImage(loadDefaultImg());
                    mapImageLabel.repaint();
                } else {
                    try {
                        mapImage.setImage(ImageIO.read(new ByteArrayInputStream(mapImg)));
                        mapImageLabel.repaint();
                    } catch (IOException ex) {
                        log.error(ex);
                    }
                }
                showButton.setEnabled(true);
                translateButton.setEnabled(true);
            }
        });
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("Perform add event action");
                // A null result means an error dialog was already shown, so the dialog stays open
                // for correction.
                RestLocation location = addPersonalLocation();
                if (location == null) return;
                if (createLocationListener != null) {
                    log.debug("Call create location callback action");
                    // The created RestLocation is the event source, with id -1 and command
                    // "create-location"; the callback runs before dispose.
                    createLocationListener.actionPerformed(
                            new ActionEvent(location, -1, "create-location"));
                }
                log.debug("Closing Add location dialog");
                dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("Closing Add location dialog");
                dispose();
            }
        });
    }

    public void setCreateLocationListener(ActionListener createLocationListener) {
        this.createLocationListener = createLocationListener;
    }

    @Nullable
    private RestLocation addPersonalLocation() {
        LocationArea location = new LocationArea();
        List<String> errors = new LinkedList<>();
        fillLocation(location, errors);
        if (!errors.isEmpty()) {
            showErrorDialog(StringUtils.join(errors, "\n"));
            return null;
        }
        try {
            return RemoteServiceProvider.getLocationService().addLocation(user, location);
        } catch (RemoteServiceException e) {
            String msg = "Cannot create event.\nRemote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        } catch (Throwable e) {
            String msg = "Cannot create event.\nUnexpected error:\n" + e.getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        }
        return null;
    }

    /**
     * Lays out the dialog: address block and map side by side on top, then a coordinate grid,
     * keywords row and buttons pinned to the bottom by vertical glue.
     */
    private void alignUI() {
        JPanel addressPanel = BoxLayoutUtils.createVerticalPanel();

        addressPanel.add(textPane);
        addressPanel.add(Box.createVerticalStrut(5));
        addressPanel.add(new JLabel("Location address"));
        addressPanel.add(addressArea);
        addressPanel.add(Box.createVerticalStrut(5));
        addressPanel.add(translateButton);
        translateButton.setAlignmentX(Component.CENTER_ALIGNMENT);

        JPanel topPanel = BoxLayoutUtils.createHorizontalPanel();

        topPanel.add(addressPanel);
        topPanel.add(Box.createHorizontalStrut(5));
        topPanel.add(mapImageLabel);

        GUITools.setSizes(new Dimension(IMG_X_SIZE, IMG_Y_SIZE), mapImageLabel);
        // Width example: if the dialog is 600 wide, the address panel gets 600 - 160 - 24 - 5 =
        // 411, where 24 is the two 12-pixel borders of mainPanel and 5 is the strut before the
        // map.
        GUITools.setSizes(new Dimension(
                getWidth() - IMG_X_SIZE - 24 - 5, IMG_Y_SIZE + 15 ), addressPanel);
        // Reads addressPanel's maximum width, so it must come after addressPanel has been sized.
        GUITools.setSizes(
                new Dimension(addressPanel.getMaximumSize().width, 50),
                addressArea
        );

        // Two rows of five: N/S/W/E labels and an empty cell on top, then the four fields and Show
        // beneath them in the same columns.
        JPanel pointsPanel = new JPanel(new GridLayout(2, 5, 10, 5));

        pointsPanel.add(new JLabel("N", SwingConstants.CENTER));
        pointsPanel.add(new JLabel("S", SwingConstants.CENTER));
        pointsPanel.add(new JLabel("W", SwingConstants.CENTER));
        pointsPanel.add(new JLabel("E", SwingConstants.CENTER));
        pointsPanel.add(new JLabel());
        pointsPanel.add(topFld);
        pointsPanel.add(bottomFld);
        pointsPanel.add(leftFld);
        pointsPanel.add(rightFld);
        pointsPanel.add(showButton);

        JPanel keywordsPanel = BoxLayoutUtils.createHorizontalPanel();

        keywordsPanel.add(new JLabel("Keywords"));
        keywordsPanel.add(Box.createHorizontalStrut(10));
        keywordsPanel.add(keywordsArea);

        JPanel btnPanel = BoxLayoutUtils.createHorizontalPanel();
        btnPanel.add(addButton);
        btnPanel.add(cancelButton);

        JPanel mainPanel = BoxLayoutUtils.createVerticalPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        mainPanel.add(topPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(pointsPanel);
        mainPanel.add(Box.createVerticalStrut(12));
        mainPanel.add(keywordsPanel);
        mainPanel.add(Box.createVerticalStrut(5));
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(btnPanel);

        add(mainPanel);
    }

    private void showErrorDialog(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Loads the default map image through the context class loader; on IOException it logs and
     * returns a blank black image of the label's size, so callers always get an image.
     */
    @NotNull
    private BufferedImage loadDefaultImg() {
        InputStream is = null;
        try {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(DEFAULT_IMAGE_PATH);
            return ImageIO.read(is);
        } catch (IOException e) {
            log.error("Fail to read image file [" + DEFAULT_IMAGE_PATH + "]. Error: " + e, e);
        } finally {
            IOUtils.closeQuietly(is);
        }
        return new BufferedImage(IMG_X_SIZE, IMG_Y_SIZE, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Request for a geocoded result, centered on the result's location and bounded by its
     * viewport.
     */
    private MapRequest buildMapRequest(GeocoderGeometry geometry) {
        MapRequest req = new MapRequest();
        req.setWidth(IMG_X_SIZE);
        req.setHeight(IMG_Y_SIZE);

        LatLng center = geometry.getLocation();
        req.setCenter(new GeoPoint(center.getLat().doubleValue(), center.getLng().doubleValue()));

        LatLngBounds bounds = geometry.getViewport();
        req.setTop(bounds.getNortheast().getLat().doubleValue());
        req.setBottom(bounds.getSouthwest().getLat().doubleValue());
        req.setRight(bounds.getNortheast().getLng().doubleValue());
        req.setLeft(bounds.getSouthwest().getLng().doubleValue());

        return req;
    }

    /**
     * Request built from the fields. Callers validate first, so parse errors collected in
     * ignoredErrors are discarded.
     */
    private MapRequest buildMapRequest() {
        MapRequest req = new MapRequest();
        req.setWidth(IMG_X_SIZE);
        req.setHeight(IMG_Y_SIZE);

        List<String> ignoredErrors = new ArrayList<>();
        req.setTop(parseDoubleQuietly(topFld, ignoredErrors, "top"));
        req.setBottom(parseDoubleQuietly(bottomFld, ignoredErrors, "bottom"));
        req.setLeft(parseDoubleQuietly(leftFld, ignoredErrors, "left"));
        req.setRight(parseDoubleQuietly(rightFld, ignoredErrors, "right"));

        // A center is set only when the box collapses to a point, e.g. N=S=10 and W=E=20 gives
        // center (10, 20); otherwise only the bounds are sent.
        if(req.getTop() == req.getBottom() && req.getLeft() == req.getRight()) req.setCenter(new GeoPoint(req.getTop(), req.getLeft()));

        return req;
    }

    /**
     * Splits on commas and drops blank pieces, e.g. "a, ,b" gives [a, b]; expects non-blank text,
     * which fillLocation checks first.
     */
    @NotNull
    private List<String> toKeywordsList(String text) {
        String[] parts = StringUtils.split(text, ",");
        List<String> result = new ArrayList<>(parts.length);
        for (String part : parts) {
            part = StringUtils.trimToNull(part);
            if (part != null) result.add(part);
        }
        return result;
    }

    /**
     * Collects every validation message into errors and fills location only when there are none;
     * on any error the location is left untouched.
     */
    private void fillLocation(LocationArea location, List<String> errors) {
        checkEmpty(keywordsArea, errors, "Keywords list");
        errors.addAll(validateCoordinates());

        if (!errors.isEmpty()) return;

        // Parsing here only repeats validated work, so no new errors are expected at this point.
        location.setKeywords(toKeywordsList(keywordsArea.getText()));
        location.setTop(parseDoubleQuietly(topFld, errors, "North coordinate"));
        location.setBottom(parseDoubleQuietly(bottomFld, errors, "South coordinate"));
        location.setLeft(parseDoubleQuietly(leftFld, errors, "West coordinate"));
        location.setRight(parseDoubleQuietly(rightFld, errors, "East coordinate"));
    }

    @NotNull
    private List<String> validateCoordinates() {
        List<String> errors = new LinkedList<>();
        checkEmpty(topFld, errors, "North coordinate");
        checkEmpty(bottomFld, errors, "South coordinate");
        checkEmpty(leftFld, errors, "West coordinate");
        checkEmpty(rightFld, errors, "East coordinate");

        // Stops after empty-field errors so blank fields aren't reported a second time as parse
        // failures.
        if (!errors.isEmpty()) return errors;

        double top = parseDoubleQuietly(topFld, errors, "North coordinate");
        double bottom = parseDoubleQuietly(bottomFld, errors, "South coordinate");
        double left = parseDoubleQuietly(leftFld, errors, "West coordinate");
        double right = parseDoubleQuietly(rightFld, errors, "East coordinate");

        // A field that fails to parse yields 0, which is inside every range, so it produces only
        // the parse message.
        checkRange(top, -90, 90, errors, "North coordinate");
        checkRange(bottom, -90, 90, errors, "South coordinate");
        checkRange(left, -180, 180, errors, "West coordinate");
        checkRange(right, -180, 180, errors, "East coordinate");

        return errors;
    }

    private void checkEmpty(JTextComponent textComponent, List<String> errors, String fldName) {
        if (StringUtils.isBlank(textComponent.getText()))
            errors.add("Field " + fldName + " value can not be empty");
    }

    /**
     * Trims before parsing; on failure it records a message and returns 0, so callers must check
     * errors before trusting the value.
     */
    private double parseDoubleQuietly(JTextComponent textComponent, List<String> errors, String fldName) {
        try {
            return Double.parseDouble(textComponent.getText().trim());
        } catch (NumberFormatException e) {
            errors.add("Field " + fldName + " value must contain correct double value");
        }
        return 0;
    }

    /**
     * Bounds are inclusive: exactly -90 or 180 pass.
     */
    private void checkRange(double value, int min, int max, List<String> errors, String fldName) {
        if (value < min || value > max)
            errors.add("Field " + fldName + " value must be in range (" + min + ", " + max + ")");
    }

}
