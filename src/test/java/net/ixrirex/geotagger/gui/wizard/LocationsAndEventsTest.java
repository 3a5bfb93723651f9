/*
 * Tests the wizard's Edit Locations and Edit Events cards and their Add dialogs. Each test
 * registers a fresh user and opens the main window. Locations and events are seeded straight
 * through the remote LocationService and EventService and read back from the cards by asking each
 * list's cell renderer for its text. What the GUI adds or deletes is checked by listing the items
 * on the service again. Rejected input is checked through MESSAGES, with the dialog still showing
 * and nothing stored.
 */
package net.ixrirex.geotagger.gui.wizard;

import static net.ixrirex.geotagger.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Image;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import net.ixrirex.geotagger.bean.LocationArea;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.remote.EventService;
import net.ixrirex.geotagger.remote.GeocoderService;
import net.ixrirex.geotagger.remote.LocationService;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestEvent;
import net.ixrirex.geotagger.remote.bean.RestLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The "Edit Locations" and "Edit Events" cards and their add dialogs, against the stand-in.
 */
public class LocationsAndEventsTest {

    private final LocationService locations = RemoteServiceProvider.getLocationService();
    private final EventService events = RemoteServiceProvider.getEventService();
    private User user;
    private AppPanel appPanel;

    @Before
    public void setUp() throws Exception {
        startStandIn();
        clearDatabase();
        // nanoTime makes the email differ from test to test.
        user = registerActiveUser("ivy" + System.nanoTime() + "@example.org", "secret");
        appPanel = openMainWindow();
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void locationsAreListedWithTheirBoxAndDeleted() throws Exception {
        // area splits the keywords on commas, so this location has park and home; the numbers are
        // north, south, west, east.
        locations.addLocation(user, area("park,home", 40.80, 40.76, -73.98, -73.94));
        locations.addLocation(user, area("office", 10, 9, 1, 2));
        click(appPanel, "Add/Del locations");
        BaseCard card = card(appPanel, WizardCard.LOCATIONS);
        JList list = field(card, "locationsList");

        // The row joins keywords with commas and shows the box in top, bottom, left, right order,
        // two decimals each.
        assertEquals("park,home (40.80° N, 40.76° S, -73.98° W, -73.94° E)", renderedText(list, 0));
        // Row 0 is the first location added; after the delete only office is left, both on the
        // service and in the list.
        select(list, 0);
        click(card, "Del -");

        assertEquals(1, list.getModel().getSize());
        assertEquals(Arrays.asList("office"), locations.listLocations(user).get(0).getKeywords());
        assertEquals(1, locations.listLocations(user).size());
    }

    @Test
    public void addLocationDialogTranslatesShowsAndAdds() throws Exception {
        click(appPanel, "Add/Del locations");
        BaseCard card = card(appPanel, WizardCard.LOCATIONS);
        JDialog dialog = openDialog(card, "Add personal location");

        // Translate geocodes the address and fills the four box fields and the map label's tool
        // tip from the answer.
        type(dialog, "addressArea", "Central Park, New York");
        click(dialog.getContentPane(), "Translate");
        assertEquals("40.80", ((JTextField) field(dialog, "topFld")).getText());
        assertEquals("40.764", ((JTextField) field(dialog, "bottomFld")).getText());
        assertEquals("-73.982", ((JTextField) field(dialog, "leftFld")).getText());
        assertEquals("-73.949", ((JTextField) field(dialog, "rightFld")).getText());
        assertEquals("Central Park, New York, United States", ((JLabel) field(dialog, "mapImageLabel")).getToolTipText());

        // An address the geocoder cannot match leaves the fields empty.
        type(dialog, "addressArea", "Atlantis");
        click(dialog.getContentPane(), "Translate");
        assertEquals("", ((JTextField) field(dialog, "topFld")).getText());

        // geoService is swapped by reflection for a proxy that answers getMapImg with null and
        // passes every other call to the real geocoder; Translate must still fill the box and
        // leave Show enabled. The real geocoder is put back before Show is used below.
        Field geoService = AddLocationDialog.class.getDeclaredField("geoService");
        geoService.setAccessible(true);
        final Object geocoder = geoService.get(dialog);
        geoService.set(dialog, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{GeocoderService.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return "getMapImg".equals(method.getName()) ? null : method.invoke(geocoder, args);
                    }
                }));
        type(dialog, "addressArea", "Central Park, New York");
        click(dialog.getContentPane(), "Translate");
        assertEquals("40.80", ((JTextField) field(dialog, "topFld")).getText());
        assertTrue(find(dialog.getContentPane(), JButton.class, "Show").isEnabled());
        geoService.set(dialog, geocoder);

        type(dialog, "topFld", "48.862");
        type(dialog, "bottomFld", "48.856");
        type(dialog, "leftFld", "2.29");
        type(dialog, "rightFld", "2.30");
        ((ImageIcon) field(dialog, "mapImage")).setImage(new java.awt.image.BufferedImage(1, 1, 1));
        click(dialog.getContentPane(), "Show");
        Image map = ((ImageIcon) field(dialog, "mapImage")).getImage();
        assertEquals(160, map.getWidth(null));
        assertEquals(165, map.getHeight(null));

        // Keywords typed as "tower, holiday" are stored as two trimmed words; in the list the box
        // is cut to two decimals, not rounded, so 48.856 shows as 48.85 and 48.862 as 48.86.
        type(dialog, "keywordsArea", "tower, holiday");
        click(dialog.getContentPane(), "Add");

        assertFalse(dialog.isShowing());
        List<RestLocation> stored = locations.listLocations(user);
        assertEquals(Arrays.asList("tower", "holiday"), stored.get(0).getKeywords());
        assertEquals("tower,holiday (48.86° N, 48.85° S, 2.29° W, 2.30° E)", renderedText((JList) field(card, "locationsList"), 0));
    }

    @Test
    public void addLocationDialogRefusesEmptyOrBadInput() throws Exception {
        click(appPanel, "Add/Del locations");
        JDialog dialog = openDialog(card(appPanel, WizardCard.LOCATIONS), "Add personal location");

        // The first Add has every field empty; the second fills the keywords but gives a word, -91
        // and 181. Only the failing fields are reported, in the same order as the empty-field
        // message, and 10 for West passes.
        click(dialog.getContentPane(), "Add");
        type(dialog, "keywordsArea", "lake");
        type(dialog, "topFld", "north");
        type(dialog, "bottomFld", "-91");
        type(dialog, "leftFld", "10");
        type(dialog, "rightFld", "181");
        click(dialog.getContentPane(), "Add");

        assertEquals("Field Keywords list value can not be empty\nField North coordinate value can not be empty\n"
                + "Field South coordinate value can not be empty\nField West coordinate value can not be empty\n"
                + "Field East coordinate value can not be empty", MESSAGES.get(0));
        assertEquals("Field North coordinate value must contain correct double value\n"
                + "Field South coordinate value must be in range (-90, 90)\n"
                + "Field East coordinate value must be in range (-180, 180)", MESSAGES.get(1));
        assertTrue(dialog.isShowing());
        assertTrue(locations.listLocations(user).isEmpty());
    }

    @Test
    public void eventsAreListedWithTheirDatesAddedAndDeleted() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        // Both dates parse to midnight of the same day and the row shows one date, marked yearly;
        // the wedding row added below spans two days and shows start-end.
        events.addEvent(user, event("birthday", format.parse("14/02/2020"), format.parse("14/02/2020"), "YEAR"));
        click(appPanel, "Add/Del events");
        BaseCard card = card(appPanel, WizardCard.EVENTS);
        JList list = field(card, "eventsList");
        assertEquals("birthday  (14/02/2020 yearly)", renderedText(list, 0));

        JDialog dialog = openDialog(card, "Add personal event");
        // The empty Add is refused with three messages joined in one and stores nothing.
        click(dialog.getContentPane(), "Add");
        assertEquals("Event keywords must be specified\nStart date must be specified\nEnd date must be specified",
                MESSAGES.get(0));
        assertEquals(1, events.listEvents(user).size());

        type(dialog, "eventKwdsArea", "wedding, party");
        type(dialog, "locationKwdsArea", "Town hall");
        type(dialog, "startDate", "14/07/2021");
        type(dialog, "endDate", "15/07/2021");
        // The end time is joined to the end date, so the stored end is 18:30 on the 15th.
        type(dialog, "endTime", "18:30:00");
        click(dialog.getContentPane(), "Add");

        assertFalse(dialog.isShowing());
        assertEquals("wedding,party Town hall (14/07/2021-15/07/2021)", renderedText(list, 1));
        RestEvent stored = events.listEvents(user).get(1);
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").parse("15/07/2021 18:30"), stored.getEndDate());

        // Deleting row 0 removes the birthday, leaving the wedding first on the service.
        select(list, 0);
        click(card, "Del -");
        assertEquals(1, list.getModel().getSize());
        assertEquals(Arrays.asList("wedding", "party"), events.listEvents(user).get(0).getEventKeywords());
    }

    @Test
    public void addEventDialogRefusesAnEndDateThatDoesNotParse() throws Exception {
        click(appPanel, "Add/Del events");
        JDialog dialog = openDialog(card(appPanel, WizardCard.EVENTS), "Add personal event");

        type(dialog, "eventKwdsArea", "bastille day, holiday");
        type(dialog, "startDate", "14/07/2025");
        // An end date that fails to parse is refused in the dialog, and nothing is stored.
        type(dialog, "endDate", "31/02/2025x");
        click(dialog.getContentPane(), "Add");

        assertEquals("End date or time has invalid format", MESSAGES.get(0));
        assertTrue(dialog.isShowing());
        assertTrue(events.listEvents(user).isEmpty());
    }

    /**
     * Keywords are split on commas without trimming.
     */
    private static LocationArea area(String keywords, double top, double bottom, double left, double right) {
        LocationArea area = new LocationArea();
        area.setKeywords(Arrays.asList(keywords.split(",")));
        area.setTop(top);
        area.setBottom(bottom);
        area.setLeft(left);
        area.setRight(right);
        return area;
    }

    private static RestEvent event(String keywords, Date start, Date end, String recurrentType) {
        RestEvent event = new RestEvent();
        // The whole keywords string becomes a one-item list.
        event.setEventKeywords(Arrays.asList(keywords));
        event.setStartDate(start);
        event.setEndDate(end);
        event.setRecurrentType(recurrentType);
        return event;
    }

    /**
     * Asks the list's renderer for row index, unselected and unfocused, and reads its label text;
     * the cast needs the renderer to return a JLabel.
     */
    private static String renderedText(JList list, int index) {
        return ((JLabel) list.getCellRenderer().getListCellRendererComponent(list, list.getModel().getElementAt(index),
                index, false, false)).getText();
    }

    /**
     * The selection runs on the event dispatch thread through edt.
     */
    private static void select(final JList list, final int index) throws Exception {
        edt(new Runnable() {
            @Override
            public void run() {
                list.setSelectedIndex(index);
            }
        });
    }

    /** Clicks the card's "Add +" button, which opens a modal dialog, and returns the dialog. */
    private static JDialog openDialog(BaseCard card, String title) throws Exception {
        return clickForDialog(find(card, JButton.class, "Add +"), title);
    }
}
