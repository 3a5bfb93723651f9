/*
 * GUI tests of starting the program: first start, start with a stored user, folders kept across
 * restarts, and the File and Help menus. Each test clears the database first and disposes every
 * window after. TestSupport's dialog watcher answers the file choosers and message boxes.
 * openMainWindow disposes all windows before it opens a new one, so each call acts as a restart
 * that reads state back from the database.
 */
package net.ixrirex.geotagger.gui;

import static net.ixrirex.geotagger.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import net.ixrirex.geotagger.Settings;
import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.model.LogEntry;
import net.ixrirex.geotagger.gui.model.LogEntryQueue;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.apache.commons.lang.SystemUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void emptyDatabase() {
        // With no stored user, opening the window goes through the first-start path.
        clearDatabase();
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void firstStartShowsTheWizardAndTheHomeFolder() throws Exception {
        AppPanel appPanel = openMainWindow();

        assertTrue(appPanel.getMainFrame().isShowing());
        assertTrue(((javax.swing.JPanel) field(field(appPanel, "wizard"), "wizardPanel")).isVisible());
        assertFalse(((javax.swing.JPanel) field(appPanel, "mainPanel")).isVisible());
        String home = SystemUtils.getUserHome().getAbsolutePath();
        // On first start the user's home folder becomes the only stored folder and the first entry
        // of the folder list.
        assertEquals(Arrays.asList(home), ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll());
        assertEquals(home, folderList(appPanel).getModel().getElementAt(0));
        // find matches a button by text or tool tip; these toolbar buttons are found by their tool
        // tips, and each must have an icon.
        for (String tip : new String[]{"Start tagging", "Add directory", "Remove directory", "Add/Del events",
                "Add/Del locations", "Setting", "Exit"}) {
            assertNotNull(tip, find(appPanel, JButton.class, tip).getIcon());
        }
    }

    @Test
    public void startWithAUserOutsideTheWizardShowsTheMainPanel() throws Exception {
        // A stored user on an otherwise empty database makes the window open on the main panel
        // instead of the wizard.
        ServiceFactoryProvider.getServiceFactory().getUserService().save(new User("a@b.c", "pw", false, false, false));

        AppPanel appPanel = openMainWindow();

        assertTrue(((javax.swing.JPanel) field(appPanel, "mainPanel")).isVisible());
        assertFalse(((javax.swing.JPanel) field(field(appPanel, "wizard"), "wizardPanel")).isVisible());
    }

    @Test
    public void addedAndRemovedFoldersStayAfterARestart() throws Exception {
        File pictures = folder.newFolder("pictures");
        // The watcher selects this folder but cancels, so the first click must not store it.
        chosenFile = pictures;
        cancelChooser = true;
        try {
            click(openMainWindow(), "Add directory");
        } finally {
            // Reset in finally so a failing click does not leave later choosers cancelled.
            cancelChooser = false;
        }
        assertFalse(ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll().contains(pictures.getCanonicalPath()));
        // chosenFile is still set, so this time the watcher approves the chooser and the folder is
        // stored.
        click(openMainWindow(), "Add directory");

        AppPanel restarted = openMainWindow();
        DefaultListModel model = (DefaultListModel) folderList(restarted).getModel();
        // The model holds the canonical path of the chosen folder.
        assertTrue(model.contains(pictures.getCanonicalPath()));

        folderList(restarted).setSelectedValue(pictures.getCanonicalPath(), false);
        click(restarted, "Remove directory");
        assertFalse(model.contains(pictures.getCanonicalPath()));
        // After another restart the removed folder must still be absent, both from the list and
        // from the database.
        assertFalse(((DefaultListModel) folderList(openMainWindow()).getModel()).contains(pictures.getCanonicalPath()));
        assertFalse(ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll()
                .contains(pictures.getCanonicalPath()));
    }

    @Test
    public void logHelpAboutAndExit() throws Exception {
        JFrame frame = openMainWindow().getMainFrame();
        // The entry is queued before the log is opened, so it should be the last row shown.
        LogEntryQueue.getInstance().addEntry(new LogEntry("picture tagged"));

        click(menu(frame, "File"), "Show log");
        JList log = find(((javax.swing.JDialog) waitForWindow("Event log")).getContentPane(), JList.class);
        Object last = log.getModel().getElementAt(log.getModel().getSize() - 1);
        // Only the end of the row is checked; the text before " : " is not.
        assertTrue(last.toString().endsWith(" : picture tagged"));

        // Help and About are modal; clickForDialog posts the click with invokeLater so the test
        // thread is not blocked while the dialog is open.
        clickForDialog(find(menu(frame, "Help"), AbstractButton.class, "Help"), "Help").dispose();
        Window about = clickForDialog(find(menu(frame, "Help"), AbstractButton.class, "About..."), "About...");
        assertEquals("iPictDB client. Version: " + Settings.APP_VERSION,
                find(((javax.swing.JDialog) about).getContentPane(), JLabel.class).getText());
        about.dispose();

        click(menu(frame, "File"), "Exit");
        // Exit disposes the main frame, so it is no longer displayable.
        assertFalse(frame.isDisplayable());
    }

    /**
     * The folder list is the first JList found depth first in the main panel.
     */
    private static JList folderList(AppPanel appPanel) throws Exception {
        return find((Container) field(appPanel, "mainPanel"), JList.class);
    }

    /**
     * A menu's items belong to its popup menu, not to the JMenu's own children, so the search
     * starts from the popup.
     */
    private static JPopupMenu menu(JFrame frame, String name) {
        return find(frame.getJMenuBar(), JMenu.class, name).getPopupMenu();
    }
}
