/*
 * Wizard card that signs the user in, either by creating a remote account or by checking an
 * existing one. Two radio buttons in one ButtonGroup decide which of the two forms is enabled.
 * initiateForms sets that choice and the fields from the shared model each time the card is shown
 * and again after a successful action. processAction validates the chosen form and calls the
 * remote user service. It then stores the credentials through the local user service and puts the
 * returned User into the model, marking the user as existing.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.RemoteUserService;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class RegisterCardPanel extends BaseCard {
    private static final Logger log = Logger.getLogger(RegisterCardPanel.class);

    /**
     * The remote account service, obtained once at construction; local storage of credentials goes
     * through serviceFactory instead.
     */
    private RemoteUserService userService = RemoteServiceProvider.getUserService();

    // create or exist account choise
    private final JRadioButton addAccountButton = new JRadioButton("Create new account");
    private final JRadioButton existsAccountButton = new JRadioButton("I have an account");

    // register user credentials
    private JTextField registerEmail = new JTextField();
    private JPasswordField registerPassword = new JPasswordField();
    private JPasswordField confirmPassword = new JPasswordField();

    // filled in user credentials
    private JTextField userEmailFld = new JTextField();
    private JPasswordField userPasswordFld = new JPasswordField();

    public RegisterCardPanel() {
        // adjust GUI with the form data on the panel show event
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                initiateForms();
                initiateControls();
            }
        });

        // account choice radio buttons
        final ButtonGroup group = new ButtonGroup();
        // Putting both buttons in one group makes selecting one deselect the other, which fires
        // both change listeners and swaps which form is enabled.
        group.add(addAccountButton);
        group.add(existsAccountButton);
        addAccountButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ev) {
                final boolean selected = addAccountButton.isSelected();
                registerEmail.setEnabled(selected);
                registerPassword.setEnabled(selected);
                confirmPassword.setEnabled(selected);
            }
        });
        existsAccountButton.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ev) {
                final boolean selected = existsAccountButton.isSelected();
                userEmailFld.setEnabled(selected);
                userPasswordFld.setEnabled(selected);
            }
        });

        final JPanel centerPanel = createCenterPanel();
        centerPanel.add(new JLabel("Let's start by entering/creating an account."));
        centerPanel.add(new JLabel("This allows you to personalize tagging experience."));
        centerPanel.add( Box.createRigidArea(new Dimension(0, 12)) );
        centerPanel.add(addAccountButton);
        // Both forms take their maximum width from centerPanel, so centerPanel must be created
        // before the forms are built.
        centerPanel.add(createRegisterForm(centerPanel));
        centerPanel.add(existsAccountButton);
        centerPanel.add(createCredentialsForm(centerPanel));

        add(centerPanel);
    }

    /**
     * Drives the choice from model.isUserExists. A known user gets the credentials form prefilled
     * with the stored email and password, while a new user gets the registration form enabled.
     * Both radio buttons are set explicitly, so after this call exactly one of them is selected.
     */
    protected void initiateForms() {
        final boolean existsUser = model.isUserExists();
        final User user = model.getUser();

        existsAccountButton.setSelected(existsUser);
        userEmailFld.setEnabled(existsUser);
        userPasswordFld.setEnabled(existsUser);
        userEmailFld.setText(user.getEmail());
        userPasswordFld.setText(user.getPassword());

        addAccountButton.setSelected(!existsUser);
        registerEmail.setEnabled(!existsUser);
        registerPassword.setEnabled(!existsUser);
        confirmPassword.setEnabled(!existsUser);
    }

    private JPanel createRegisterForm(final JPanel centerPanel) {
        final JPanel panel = BoxLayoutUtils.createGridPanel(3, 2);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Caps the width at 100 px less than centerPanel's current width and the height at 90 px,
        // about 30 px for each of the three rows.
        panel.setMaximumSize(new Dimension((int) (centerPanel.getSize().getWidth() - 100), 90));

        panel.add(new JLabel("User email"));
        panel.add(registerEmail);
        panel.add(new JLabel("Password"));
        panel.add(registerPassword);
        panel.add(new JLabel("Password"));
        panel.add(confirmPassword);
        return panel;
    }

    private JPanel createCredentialsForm(final JPanel centerPanel) {
        final JPanel panel = BoxLayoutUtils.createGridPanel(2, 2);
        panel.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.setMaximumSize(new Dimension((int) (centerPanel.getSize().getWidth() - 100), 60));
        panel.add(new JLabel("User email"));
        panel.add(userEmailFld);
        panel.add(new JLabel("Password"));
        panel.add(userPasswordFld);
        return panel;
    }

    @Override
    public boolean processAction() {
        // The choice of form follows the selected radio button. On success the forms are
        // re-initialised from the model, which now holds the saved user and isUserExists true, so
        // the credentials form is shown selected.
        if (addAccountButton.isSelected()) {
            final boolean result = processRegisterAction();
            if (result) {
                initiateForms(); // new account form initialized
            }
            return result;
        } else if (existsAccountButton.isSelected()) {
            final boolean result = processCheckAction();
            if (result) {
                initiateForms(); // new account saved in db
            }
            return result;
        } else {
            // Reached only when neither radio button is selected.
            showErrorDialog("Please, fill account settings to continue work.");
            return false;
        }
    }

    /**
     * Returns true only when validation passes, the remote call reports that the account was
     * created, and the credentials are saved locally. A false result from createUser returns false
     * without showing a dialog.
     */
    private boolean processRegisterAction() {
        final List<String> errors = new LinkedList<String>();
        validateRegisterForm(errors);
        if (!errors.isEmpty()) {
            showErrorDialog(StringUtils.join(errors, "\n"));
            return false;
        }
        final String email = registerEmail.getText();
        final String password = new String(registerPassword.getPassword());

        log.info("Fetching remote service to create new account");
        boolean created = false;
        try {
            created = userService.createUser(email, password);
        } catch (RemoteServiceException e) {
            // A RemoteServiceException carries a server error object, and its message is shown.
            // Any other throwable is shown through its toString.
            final String msg = "Cannot register user [" + email + "].\nRemote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
            return false;
        } catch (Throwable e) {
            final String msg = "Cannot register user [" + email + "].\nUnexpected Error:\n" + e;
            log.error(msg, e);
            showErrorDialog(msg);
            return false;
        }

        if (created) {
            final User user = saveOrUpdateCredentials(email, password);
            model.setUser(user);
            model.setUserExists(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the typed credentials against the remote service. Only a confirmed account is saved
     * locally and set on the model. Every failure path shows a dialog and falls through to return
     * false.
     */
    private boolean processCheckAction() {
        final List<String> errors = new LinkedList<String>();
        validateCredentialsForm(errors);
        if (!errors.isEmpty()) {
            showErrorDialog(StringUtils.join(errors, "\n"));
            return false;
        }
        log.info("Using existing account to tag pictures");

        try {
            boolean exists = userService.existsUser(userEmailFld.getText(), userPasswordFld.getText());
            if (!exists) {
                final String msg = "User [" + userEmailFld.getText() + "] is not registered";
                log.warn(msg);
                showErrorDialog(msg);
                return false;
            }

            User user = saveOrUpdateCredentials(userEmailFld.getText(), userPasswordFld.getText());
            model.setUser(user);
            model.setUserExists(true);

            // At this point exists is always true.
            return exists;
        } catch (RemoteServiceException e) {
            final String msg = "Remote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        } catch (Throwable e) {
            final String msg = "Cannot check user [" + userEmailFld.getText() + "].\nUnexpected Error:\n" + e;
            log.error(msg, e);
            showErrorDialog(msg);
        }
        return false;
    }

    /**
     * Collects every problem instead of stopping at the first one. For example, a blank email and
     * a mismatched confirmation add two messages, which the caller joins with newlines. Two blank
     * passwords are equal, so that case reports only "Password is not filled".
     */
    private void validateRegisterForm(final List<String> errors) {
        if (StringUtils.isBlank(registerEmail.getText())) {
            errors.add("Email is not filled");
        }
        final String password = new String(registerPassword.getPassword());
        if (StringUtils.isBlank(password)) {
            errors.add("Password is not filled");
        }
        final String passwordConfirm = new String(confirmPassword.getPassword());
        if (!passwordConfirm.equals(password)) {
            errors.add("Password doesn't match");
        }
    }

    private void validateCredentialsForm(final List<String> errors) {
        if (StringUtils.isBlank(userEmailFld.getText())) {
            errors.add("User email is not filled");
        }
        final String password = new String(userPasswordFld.getPassword());
        if (StringUtils.isBlank(password)) {
            errors.add("Password is not filled");
        }
    }

    /**
     * Looks the email up in the local user service. An existing record keeps its other settings
     * and only its password is replaced. A new record gets no subdirectory recursion, tagging of
     * all files rather than only new ones, and startWizard set to true. In both cases the returned
     * instance is what gets stored in the model.
     */
    @NotNull
    private User saveOrUpdateCredentials(final String email, final String password) {
        final User oldUser = serviceFactory.getUserService().findByEmail(email);
        if (oldUser != null) { // update user in db
            oldUser.setPassword(password);
            return serviceFactory.getUserService().update(oldUser);
        } else { // save user with default settings
            final User user = new User();
            user.setEmail(email);
            user.setPassword(password);
            user.setRecurseSubdirectories(false);
            user.setTagNewFilesOnly(false);
            user.setStartWizard(true);
            return serviceFactory.getUserService().save(user);
        }
    }
}
