/*
 * Walks a registered user through the wizard's folder card and country card. Setup marks the user
 * to start the wizard and saves that before the main window opens. It then clicks Next twice to
 * reach the folder card. Each test works from there, checking the active user, the tagged folders
 * in local storage and the country stored on the remote service.
 */
package net.ixrirex.geotagger.gui.wizard;

import static net.ixrirex.geotagger.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JList;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestCountry;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard's folder and country cards, for a user who has an account.
 */
public class FolderAndCountryTest {

    /**
     * A fresh directory per test, removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AppPanel appPanel;
    private Container wizard;

    @Before
    public void openWizardAtTheFolderCard() throws Exception {
        startStandIn();
        clearDatabase();
        User user = registerActiveUser("hank@example.org", "secret");
        user.setStartWizard(true);
        ServiceFactoryProvider.getServiceFactory().getUserService().update(user);
        appPanel = openMainWindow();
        wizard = field(field(appPanel, "wizard"), "wizardPanel");
        click(wizard, "Next >");
        click(wizard, "Next >");
        assertTrue(card(appPanel, WizardCard.DIR_SETTINGS).isVisible());
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void folderCardKeepsTheFoldersAndTheScanOptions() throws Exception {
        BaseCard folders = card(appPanel, WizardCard.DIR_SETTINGS);
        // chosenFile and cancelChooser are statically imported from TestSupport; with
        // cancelChooser set, Add + must add nothing, and the flag is reset in finally so a click
        // that throws does not leave it set.
        File pictures = folder.newFolder("pictures");
        chosenFile = pictures;
        cancelChooser = true;
        try {
            click(folders, "Add +");
        } finally {
            cancelChooser = false;
        }
        assertFalse(ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll().contains(pictures.getAbsolutePath()));
        click(folders, "Add +");
        click(folders, "Search all subdirectories");
        click(folders, "Scan new only");
        click(wizard, "Next >");

        // Next saves both scan options on the active user and the folder as a tagged directory,
        // and moves on to the country card.
        User user = ServiceFactoryProvider.getServiceFactory().getUserService().getActiveUser();
        assertTrue(user.isRecurseSubdirectories());
        assertTrue(user.isTagNewFilesOnly());
        assertTrue(ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll()
                .contains(pictures.getAbsolutePath()));
        assertTrue(card(appPanel, WizardCard.COUNTRY).isVisible());

        click(wizard, "< Back");
        final JList list = field(folders, "dirsList");
        // The selection is made on the event dispatch thread through edt, as Swing expects.
        edt(new Runnable() {
            @Override
            public void run() {
                list.setSelectionInterval(0, list.getModel().getSize() - 1);
            }
        });
        click(folders, "Del -");
        click(wizard, "Next >");
        // Exactly two messages over the whole test: the delete confirmation, then the refusal to
        // leave the card with no folders; the cancelled Add showed nothing.
        assertEquals(Arrays.asList("Delete selected folders from list?", "Please, choose directories with pictures"), MESSAGES);
        assertTrue(folders.isVisible());
        assertTrue(ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll().isEmpty());
    }

    @Test
    public void countryCardStoresTheChosenCountryOnTheService() throws Exception {
        click(wizard, "Next >");
        BaseCard country = card(appPanel, WizardCard.COUNTRY);
        final JComboBox countries = field(country, "countryBox");
        // More than 200 entries means the full country list arrived; US is preselected.
        assertTrue(countries.getItemCount() > 200);
        assertEquals("US", ((RestCountry) countries.getSelectedItem()).getIso2());

        edt(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < countries.getItemCount(); i++) {
                    if ("FR".equals(((RestCountry) countries.getItemAt(i)).getIso2())) {
                        countries.setSelectedIndex(i);
                    }
                }
            }
        });
        // Next sends the chosen country to the service; Back later shows the card again with
        // France still selected.
        click(wizard, "Next >");
        assertEquals("FR", RemoteServiceProvider.getUserService().getUser("hank@example.org", "secret").getCountryIso2());

        click(wizard, "< Back");
        assertTrue(country.isVisible());
        assertEquals("France", ((RestCountry) countries.getSelectedItem()).getName());
    }
}
