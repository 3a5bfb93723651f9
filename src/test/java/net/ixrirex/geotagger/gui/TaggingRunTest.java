package net.ixrirex.geotagger.gui;

import static net.ixrirex.geotagger.TestSupport.*;
import static net.ixrirex.geotagger.TestPictures.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.ixrirex.geotagger.bean.FileEntry;
import net.ixrirex.geotagger.bean.LocationArea;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.data.images.extractor.IPTCDataExtractor;
import net.ixrirex.geotagger.data.images.extractor.IPTCDataWriter;
import net.ixrirex.geotagger.data.images.extractor.KeywordMetaData;
import net.ixrirex.geotagger.gui.model.LogEntryQueue;
import net.ixrirex.geotagger.gui.wizard.WizardCard;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestEvent;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.service.TaggedFileService;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.iptc.IPTCConstants;
import org.apache.sanselan.formats.jpeg.iptc.IPTCRecord;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tagging run: pictures read, keywords asked of the stand-in, IPTC records written and files
 * recorded.
 */
public class TaggingRunTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final TaggedFileService taggedFiles = ServiceFactoryProvider.getServiceFactory().getTaggedFileService();
    /**
     * Parses the event dates and the pictures' original dates in the default time zone, to the
     * minute.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    private User user;
    private File pictures;

    /**
     * A user with a personal location round the Eiffel Tower and an event on 14/07/2021, and a
     * folder with a picture taken there that day, one in a subfolder, and one without GPS.
     */
    @Before
    public void setUp() throws Exception {
        startStandIn();
        clearDatabase();
        user = registerActiveUser("jack" + System.nanoTime() + "@example.org", "secret");
        LocationArea tower = new LocationArea();
        tower.setKeywords(Arrays.asList("tower", "holiday"));
        // The area spans latitude 48.85 to 48.87 and longitude 2.28 to 2.31. a.jpg at 48.8584,
        // 2.2945 lies inside it; sub/b.jpg at 40.78, -73.96 does not.
        tower.setTop(48.87);
        tower.setBottom(48.85);
        tower.setLeft(2.28);
        tower.setRight(2.31);
        RemoteServiceProvider.getLocationService().addLocation(user, tower);
        RestEvent wedding = new RestEvent();
        wedding.setEventKeywords(Arrays.asList("wedding"));
        wedding.setLocationKeywords(Arrays.asList("Town hall"));
        // Start and end are both midnight of 14/07/2021. The tests expect pictures taken at 15:30
        // and 11:00 that day to get the wedding keywords, so the whole day counts as the event.
        wedding.setStartDate(format.parse("14/07/2021 00:00"));
        wedding.setEndDate(format.parse("14/07/2021 00:00"));
        RemoteServiceProvider.getEventService().addEvent(user, wedding);

        pictures = folder.newFolder("pictures");
        // a.jpg matches both the area and the event and already carries keyword "mine" and city
        // "paris". c.jpg has no position and a date outside the event. sub/b.jpg lies outside both
        // and is only reached when subfolders are searched.
        jpeg(new File(pictures, "a.jpg"), 48.8584, 2.2945, format.parse("14/07/2021 15:30"), KEYWORD, "mine", CITY, "paris");
        jpeg(new File(pictures, "c.jpg"), null, null, format.parse("20/08/2021 10:00"));
        jpeg(new File(folder.newFolder("pictures", "sub"), "b.jpg"), 40.78, -73.96, format.parse("01/01/2022 12:00"));
        // The home folder stored on first start is replaced, so the run scans only this folder.
        ServiceFactoryProvider.getServiceFactory().getTaggedDirService().removeAll();
        ServiceFactoryProvider.getServiceFactory().getTaggedDirService().save(pictures.getAbsolutePath());
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void runTaggingWritesTheKeywordsRecordsTheFilesAndShowsTheResult() throws Exception {
        AppPanel appPanel = openMainWindow();
        // The log size is taken before the run so the checks below count only the entries it adds.
        int logSize = LogEntryQueue.getInstance().getSize();
        final List<Boolean> onEventThread = onEventThread(appPanel);
        find(appPanel, JButton.class, "Start tagging").addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }
        });

        // The click returns while the run goes on, so the complete panel is polled for.
        click(appPanel, "Start tagging");
        JPanel done = waitForCompletePanel(appPanel);

        assertTrue(find(done, JEditorPane.class).getText().contains("2 pictures were scanned and tagged."));
        JList applied = find(done, JList.class);
        // The result list is in alphabetical order and includes the picture's own keyword "mine".
        assertEquals(Arrays.asList("holiday", "mine", "tower", "wedding"), items(applied));
        File a = new File(pictures, "a.jpg");
        KeywordMetaData written = new IPTCDataExtractor(a).extractData();
        // In the file the existing keyword comes first, then the area's keywords in their order,
        // then the event's.
        assertEquals(Arrays.asList("mine", "tower", "holiday", "wedding"), written.getKeywords());
        // The country and state come from the run; the picture carried only a city, which is kept
        // as "paris".
        assertEquals(Arrays.asList("France"), written.getLocationCountryList());
        assertEquals(Arrays.asList("Ile-de-France"), written.getLocationStateList());
        assertEquals(Arrays.asList("paris"), written.getLocationCityList());
        // The sub-location comes from the event's location keywords.
        assertEquals(Arrays.asList("Town hall"), written.getSubLocationList());
        // The stored modified date must equal the file's date after the write, or a later
        // new-files-only run would treat the file as changed.
        assertEquals(a.lastModified(), taggedFiles.findByAbsolutePath(a.getAbsolutePath()).getModifiedDate().getTime());
        assertNull(taggedFiles.findByAbsolutePath(new File(pictures, "sub/b.jpg").getAbsolutePath()));
        // One log entry per scanned picture: one for a.jpg with its keywords and one for c.jpg
        // with none.
        assertEquals(logSize + 2, LogEntryQueue.getInstance().getSize());
        assertTrue(LogEntryQueue.getInstance().getElementAt(logSize).toString()
                .endsWith("Keywords [mine, tower, holiday, wedding] has added to '" + a + "' picture."));
        assertTrue(LogEntryQueue.getInstance().getElementAt(logSize + 1).toString()
                .endsWith("No keywords found for '" + new File(pictures, "c.jpg") + "' picture."));

        click(done, "OK");
        assertTrue(((JPanel) field(appPanel, "mainPanel")).isVisible());
        assertFalse(done.isVisible());
        // Four changes were recorded, counting both the panel swaps and the button's enabled
        // changes, and all of them happened on the event thread.
        assertEquals(Arrays.asList(true, true, true, true), onEventThread);
    }

    @Test
    public void wizardsLastCardTagsThePictures() throws Exception {
        // With the start-wizard flag stored, the window opens on the wizard instead of the main
        // panel.
        user.setStartWizard(true);
        ServiceFactoryProvider.getServiceFactory().getUserService().update(user);
        AppPanel appPanel = openMainWindow();
        List<Boolean> onEventThread = onEventThread(appPanel);
        Container wizard = field(field(appPanel, "wizard"), "wizardPanel");
        // Advances until the TAGS card shows; the next Next starts the run.
        while (!card(appPanel, WizardCard.TAGS).isVisible()) {
            click(wizard, "Next >");
        }

        click(wizard, "Next >");

        waitForCompletePanel(appPanel);
        assertEquals(Arrays.asList("mine", "tower", "holiday", "wedding"), new IPTCDataExtractor(new File(pictures, "a.jpg")).extractData().getKeywords());
        assertEquals(Arrays.asList(true, true), onEventThread);
    }

    @Test
    public void scanNewOnlyLeavesUnchangedFilesAloneAndTagsChangedOnes() throws Exception {
        // With new-files-only and subfolders both on, the first run sees all three pictures.
        user.setTagNewFilesOnly(true);
        user.setRecurseSubdirectories(true);
        ServiceFactoryProvider.getServiceFactory().getUserService().update(user);
        File b = new File(pictures, "sub/b.jpg");

        ImageProgressDialog first = run();
        assertEquals(3, first.getTagResult().getTotalFiles());
        // sub/b.jpg has no keywords of its own, but its position still yields the city New York.
        assertEquals(Arrays.asList("New York"), new IPTCDataExtractor(b).extractData().getLocationCityList());
        // The bytes are kept to prove the second run leaves the file untouched.
        byte[] tagged = org.apache.commons.io.FileUtils.readFileToByteArray(b);

        ImageProgressDialog second = run();
        // All three files count as processed, yet nothing is applied and b.jpg is not rewritten.
        assertEquals(3, second.getTagResult().getProcessedFiles());
        assertTrue(second.getTagResult().getAppliedKeywords().isEmpty());
        assertArrayEquals(tagged, org.apache.commons.io.FileUtils.readFileToByteArray(b));

        // Moving the date forward one minute makes b.jpg count as changed without changing its
        // content.
        b.setLastModified(b.lastModified() + 60000);
        // a.jpg is written again without its own records, so "mine" is gone and only the area and
        // event keywords return.
        jpeg(new File(pictures, "a.jpg"), 48.8584, 2.2945, format.parse("14/07/2021 15:30"));
        ImageProgressDialog third = run();
        // b.jpg adds no keywords, but its stored record still takes the new modified date.
        assertEquals(Arrays.asList("holiday", "tower", "wedding"), new LinkedList<String>(third.getTagResult().getAppliedKeywords()));
        FileEntry entry = taggedFiles.findByAbsolutePath(b.getAbsolutePath());
        assertEquals(b.lastModified(), entry.getModifiedDate().getTime());
    }

    @Test
    public void pictureWithoutGpsOrDateGetsOnlyTheKeywordsOfWhatItHas() throws Exception {
        // c.jpg now falls on the event day but still has no position; d.jpg has a position but no
        // date.
        File c = jpeg(new File(pictures, "c.jpg"), null, null, format.parse("14/07/2021 11:00"));
        File d = jpeg(new File(pictures, "d.jpg"), 48.8584, 2.2945, null);

        run();

        KeywordMetaData written = new IPTCDataExtractor(c).extractData();
        // With no position, c.jpg gets only the event's keyword and sub-location and no country.
        assertEquals(Arrays.asList("wedding"), written.getKeywords());
        assertEquals(Arrays.asList("Town hall"), written.getSubLocationList());
        assertTrue(written.getLocationCountryList().isEmpty());
        written = new IPTCDataExtractor(d).extractData();
        // With no date, d.jpg gets only the area's keywords and the country.
        assertEquals(Arrays.asList("tower", "holiday"), written.getKeywords());
        assertEquals(Arrays.asList("France"), written.getLocationCountryList());
    }

    @Test
    public void pauseResumeAndStopActOnTheRun() throws Exception {
        user.setRecurseSubdirectories(true);
        ServiceFactoryProvider.getServiceFactory().getUserService().update(user);
        // After the first file the dialog pauses, and Resume is clicked from a new thread. After
        // the second it stops, so the third file is never processed.
        final ImageProgressDialog dialog = new ImageProgressDialog(new JFrame()) {
            @Override
            public void makeProgress(Collection<String> keywords) {
                super.makeProgress(keywords);
                if (getTagResult().getProcessedFiles() == 1) {
                    find(getContentPane(), JButton.class, "Pause").doClick();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            find(getContentPane(), JButton.class, "Resume").doClick();
                        }
                    }).start();
                } else {
                    find(getContentPane(), JButton.class, "Stop").doClick();
                }
            }
        };

        // process returns true even though the run was stopped partway.
        assertTrue(run(dialog));

        assertEquals(3, dialog.getTagResult().getTotalFiles());
        assertEquals(2, dialog.getTagResult().getProcessedFiles());
        // c.jpg in the top folder was one of the two processed; sub/b.jpg was not.
        assertNotNull(taggedFiles.findByAbsolutePath(new File(pictures, "c.jpg").getAbsolutePath()));
        assertNull(taggedFiles.findByAbsolutePath(new File(pictures, "sub/b.jpg").getAbsolutePath()));
    }

    @Test
    public void runStopsWithAMessageWithoutAUserOrWithTheServiceDown() throws Exception {
        stopStandIn();
        ImageProgressDialog dialog = new ImageProgressDialog(new JFrame());
        try {
            assertTrue(run(dialog));
        } finally {
            // Restarted in finally so the following tests have the service again.
            startStandIn();
        }
        assertTrue(MESSAGES.get(0).startsWith("Remote service error. Cannot execute POST"));
        assertEquals(0, dialog.getTagResult().getProcessedFiles());

        // Clearing removes the user and the recorded messages; without a user, process returns
        // false and shows only the settings message.
        clearDatabase();
        assertFalse(run(new ImageProgressDialog(new JFrame())));
        assertEquals(Arrays.asList("Please, specify user settings (File->Setting)"), MESSAGES);
    }

    @Test
    public void newLocationRecordsSkipThePicturesOwnAndOtherRecordsStay() throws Exception {
        KeywordMetaData incoming = new KeywordMetaData();
        incoming.getLocationCityList().addAll(Arrays.asList("Paris", "paris", "Lyon"));
        incoming.getLocationCountryList().add("France");
        incoming.getKeywords().add("new");
        KeywordMetaData original = new KeywordMetaData();
        original.getLocationCityList().add("LYON");

        // Lyon is dropped because the picture already has LYON, ignoring case. Of Paris and paris
        // only paris is kept, which leaves [paris].
        incoming.removeDuplicateLocationItems(original);
        assertEquals(Arrays.asList("paris"), incoming.getLocationCityList());

        File picture = jpeg(folder.newFile("d.jpg"), null, null, null, KEYWORD, "old", CITY, "Lyon",
                IPTCConstants.IPTC_TYPE_CAPTION_ABSTRACT, "caption");
        // The old keyword is replaced by "new". The city Lyon stays and paris is added after it.
        // The caption record is not one the writer sets.
        IPTCDataWriter.writeIPTCData(picture, incoming);
        KeywordMetaData written = new IPTCDataExtractor(picture).extractData();
        assertEquals(Arrays.asList("new"), written.getKeywords());
        assertEquals(Arrays.asList("Lyon", "paris"), written.getLocationCityList());
        assertEquals(Arrays.asList("France"), written.getLocationCountryList());
        List<String> captions = new LinkedList<String>();
        // The caption is read from the raw IPTC records, since KeywordMetaData does not carry it.
        for (Object record : ((JpegImageMetadata) Sanselan.getMetadata(picture)).getPhotoshop().photoshopApp13Data.getRecords()) {
            if (IPTCConstants.IPTC_TYPE_CAPTION_ABSTRACT.equals(((IPTCRecord) record).iptcType)) {
                captions.add(((IPTCRecord) record).value);
            }
        }
        assertEquals(Arrays.asList("caption"), captions);
    }

    private ImageProgressDialog run() throws Exception {
        ImageProgressDialog dialog = new ImageProgressDialog(new JFrame());
        assertTrue(run(dialog));
        return dialog;
    }

    /**
     * The processor and the dialog are wired to each other before process runs over the single
     * folder.
     */
    private boolean run(ImageProgressDialog dialog) {
        ImageFileProcessor processor = new ImageFileProcessor(dialog);
        dialog.setImageFileProcessor(processor);
        return processor.process(Arrays.asList(pictures.getAbsolutePath()));
    }

    private static List<Object> items(JList list) {
        List<Object> items = new LinkedList<Object>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }

    /** Records for each panel the app panel removes or adds whether that ran on the event thread. */
    private static List<Boolean> onEventThread(AppPanel appPanel) {
        final List<Boolean> onEventThread = Collections.synchronizedList(new LinkedList<Boolean>());
        appPanel.addContainerListener(new ContainerListener() {
            @Override
            public void componentAdded(ContainerEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
            }
        });
        return onEventThread;
    }

    /**
     * Polls every 20 ms, up to about ten seconds in total, until the complete panel shows and has
     * its OK button.
     */
    private static JPanel waitForCompletePanel(AppPanel appPanel) throws Exception {
        for (int i = 0; i < 500; i++) {
            JPanel panel = field(appPanel, "completePanel");
            if (panel.isVisible() && find(panel, JButton.class, "OK") != null) {
                return panel;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("The run did not finish");
    }
}
