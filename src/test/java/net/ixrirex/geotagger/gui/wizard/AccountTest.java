/*
 * Drives the account screens through the TestSupport helpers: the wizard's Register card in its
 * new-account and existing-account modes, and the main window's Settings dialog. It then checks
 * what reached the local user store and the remote user service. The last test calls the remote
 * services directly to see signed requests refused. Each test starts the local service and clears
 * the database before it runs and closes the windows after it, and MESSAGES is indexed in the
 * order messages appeared within one test.
 */
package net.ixrirex.geotagger.gui.wizard;

import static net.ixrirex.geotagger.TestSupport.*;
import static org.junit.Assert.*;

import java.awt.Container;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.http.RequestExecutor;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.service.UserService;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The account jobs: the wizard's Register card and the settings dialog, against the stand-in.
 */
public class AccountTest {

    /**
     * Local user store, read after the GUI steps to see which user became active; JUnit builds a
     * new test object, and so a new field, for every test.
     */
    private final UserService users = ServiceFactoryProvider.getServiceFactory().getUserService();

    @Before
    public void setUp() throws Exception {
        startStandIn();
        clearDatabase();
    }

    @After
    public void close() throws Exception {
        closeWindows();
    }

    @Test
    public void registerCardCreatesTheAccountAndRefusesBadInput() throws Exception {
        AppPanel appPanel = openMainWindow();
        Container wizard = field(field(appPanel, "wizard"), "wizardPanel");
        BaseCard register = openRegisterCard(appPanel);

        // Next on an empty card must stay put and report both empty fields in one message, the
        // test's first.
        click(wizard, "Next >");
        assertEquals("Email is not filled\nPassword is not filled", MESSAGES.get(0));
        type(register, "registerEmail", "carol@example.org");
        type(register, "registerPassword", "secret");
        type(register, "confirmPassword", "other");
        click(wizard, "Next >");
        assertEquals("Password doesn't match", MESSAGES.get(1));
        assertTrue(register.isVisible());

        type(register, "confirmPassword", "secret");
        // The successful Next runs with RequestExecutor logging at DEBUG into debugLog; the
        // finally block sets the level back to null, so the logger inherits its parent's level
        // again, and drops the appender so no later test writes into this writer.
        StringWriter debugLog = new StringWriter();
        Logger.getLogger(RequestExecutor.class).setLevel(Level.DEBUG);
        Logger.getLogger(RequestExecutor.class).addAppender(new WriterAppender(new SimpleLayout(), debugLog));
        try {
            click(wizard, "Next >");
        } finally {
            Logger.getLogger(RequestExecutor.class).setLevel(null);
            Logger.getLogger(RequestExecutor.class).removeAllAppenders();
        }

        // The create request must be logged, but the typed password must not appear anywhere in
        // the log.
        assertTrue(debugLog.toString().contains("/users/create"));
        assertFalse(debugLog.toString().contains("secret"));
        assertTrue(card(appPanel, WizardCard.DIR_SETTINGS).isVisible());
        assertEquals("carol@example.org", users.getActiveUser().getEmail());
        assertTrue(RemoteServiceProvider.getUserService().existsUser("carol@example.org", "secret"));
    }

    @Test
    public void registerCardChecksAnExistingAccount() throws Exception {
        AppPanel appPanel = openMainWindow();
        Container wizard = field(field(appPanel, "wizard"), "wizardPanel");
        BaseCard register = openRegisterCard(appPanel);
        click(register, "I have an account");
        type(register, "userEmailFld", "dave@example.org");
        type(register, "userPasswordFld", "secret");

        // With the service stopped the check request fails and the card shows the remote error;
        // the service is restarted in finally so the rest of the test can reach it even if the
        // click throws.
        stopStandIn();
        try {
            click(wizard, "Next >");
        } finally {
            startStandIn();
        }
        assertTrue(MESSAGES.get(0).startsWith("Remote error response:\n"));

        // The account now exists with another password, so the typed secret is wrong, and that is
        // reported with the same text as an unknown user.
        RemoteServiceProvider.getUserService().createUser("dave@example.org", "right");
        click(wizard, "Next >");
        assertEquals("User [dave@example.org] is not registered", MESSAGES.get(1));
        assertTrue(register.isVisible());

        type(register, "userPasswordFld", "right");
        click(wizard, "Next >");
        assertTrue(card(appPanel, WizardCard.DIR_SETTINGS).isVisible());
        assertEquals("right", users.getActiveUser().getPassword());
    }

    @Test
    public void settingsDialogCreatesANewEmailOnTheService() throws Exception {
        registerActiveUser("erin@example.org", "secret");
        final AppPanel appPanel = openMainWindow();
        final JDialog settings = clickForDialog(find(appPanel, javax.swing.JButton.class, "Setting"), "Settings");
        assertEquals("erin@example.org", ((JTextField) field(settings, "emailField")).getText());
        assertEquals("secret", new String(((JPasswordField) field(settings, "passwordField")).getPassword()));

        // The expected text is the service's createAccount refusal under a Remote Error heading,
        // and the dialog must stay open.
        type(settings, "emailField", "");
        click(settings.getContentPane(), "Save");
        assertEquals("Remote Error\nEmail and password must be filled", MESSAGES.get(0));
        assertTrue(settings.isShowing());

        // Saving a new email creates that account on the service with the unchanged password and
        // makes it the local active user.
        type(settings, "emailField", "frank@example.org");
        click(settings.getContentPane(), "Save");

        assertFalse(settings.isShowing());
        assertTrue(RemoteServiceProvider.getUserService().existsUser("frank@example.org", "secret"));
        User active = users.getActiveUser();
        assertEquals("frank@example.org", active.getEmail());
    }

    @Test
    public void signedRequestsWithAWrongPasswordOrUnknownUserAreRefused() {
        registerActiveUser("gina@example.org", "secret");
        try {
            // This signature is computed from the wrong password, so the service's signature check
            // fails; the second call names an account that does not exist and is refused before
            // any signature check.
            RemoteServiceProvider.getCountryService().listAll(new User("gina@example.org", "wrong", false, false, false));
            fail();
        } catch (RemoteServiceException e) {
            assertEquals("Request signature is not valid for user [gina@example.org]", e.getError().getMessage());
        }
        try {
            RemoteServiceProvider.getUserService().getUser("nobody@example.org", "secret");
            fail();
        } catch (RemoteServiceException e) {
            assertEquals("User [nobody@example.org] is not registered", e.getError().getMessage());
        }
    }

    /** Opens the main window, which starts the wizard for a new user, and moves to the Register card. */
    private static BaseCard openRegisterCard(AppPanel appPanel) throws Exception {
        click((Container) field(field(appPanel, "wizard"), "wizardPanel"), "Next >");
        return card(appPanel, WizardCard.REGISTER);
    }
}
