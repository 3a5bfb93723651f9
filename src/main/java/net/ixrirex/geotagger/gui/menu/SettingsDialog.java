/*
 * A modal dialog that edits the account and scanning options of the application's user. Each time
 * it is shown, fillData copies the active user from local storage into the fields, or clears them
 * when there is none. Save runs updateSettings, which first makes sure the email and password pair
 * exists on the remote user service, creating the account if it does not. It then saves or updates
 * the local User record found by that email. The dialog closes only when all of this succeeds; any
 * failure is logged and shown in a message box, and the dialog stays open with the entered values.
 */
package net.ixrirex.geotagger.gui.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.JHyperlink;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.RemoteUserService;
import net.ixrirex.geotagger.storage.service.ServiceFactory;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.apache.log4j.Logger;

public class SettingsDialog extends JDialog {

    private static final long serialVersionUID = -1057864698383748480L;

    private static final Logger log = Logger.getLogger(SettingsDialog.class);

    private JLabel passwordLbl;

    private JLabel emailLbl;

    private JLabel registerLbl;

    private JPasswordField passwordField;

    private JTextField emailField;

    private JCheckBox recurseSubdirectoriesChb;

    private JCheckBox tagNewFilesOnlyChb;

    private JCheckBox startWizardChb;

    private JButton saveBtn;

    private JButton cancelBtn;

    /**
     * Fetched once per dialog and shared by fillData and updateSettings for all local user reads
     * and writes.
     */
    private ServiceFactory serviceFactory = ServiceFactoryProvider.getServiceFactory();

    /**
     * 
     * @param owner
     *            the Frame from which the dialog is displayed.
     */
    public SettingsDialog(JFrame owner) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until
        // dispose is called by Save or Cancel.
        super(owner, "Settings", true);
        setSize(350, 260);
        setResizable(false);
        // A null argument centres the dialog on the screen rather than over the owner frame.
        setLocationRelativeTo(null);

        registerLbl = new JHyperlink("Register free at www.photoregistry.example", "http://www.photoregistry.example/register/register.html");
        passwordLbl = new JLabel("Password");
        emailLbl = new JLabel("Email");

        recurseSubdirectoriesChb = new JCheckBox("Automatically recurse subdirectories");
        tagNewFilesOnlyChb = new JCheckBox("Tag new files only");
        startWizardChb = new JCheckBox("Start wizard when application starts");

        passwordField = new JPasswordField();

        emailField = new JTextField();
        emailField.setToolTipText("Go to www.photoregistry.example to create a new user");

        saveBtn = new JButton("Save");
        saveBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    updateSettings();
                    // Reached only when updateSettings returns normally, so on any exception the
                    // typed values remain for the user to correct.
                    dispose();
                }
                catch (RemoteServiceException ex) {
                    String msg = "Remote Error\n" + ex.getError().getMessage();
                    log.error(msg, ex);
                    JOptionPane.showMessageDialog(SettingsDialog.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
                catch (Throwable ex) {
                    String msg = "Unexpected Error: " + ex;
                    log.error(msg, ex);
                    JOptionPane.showMessageDialog(SettingsDialog.this, msg, "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancelBtn = new JButton("Cancel");
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // componentShown fires on every showing, so reopening the dialog discards unsaved edits
        // and reloads the stored values.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                fillData();
            }
        });

        // Must run after every component above is created, because the layout code adds and sizes
        // those fields.
        alignUI();
    }

    private void updateSettings() throws RemoteServiceException {
        // The char array from getPassword is turned into a String because both the remote service
        // and User take the password as a String.
        String password = new String(passwordField.getPassword());
        String email = emailField.getText();

        log.info("Updating settings");

        RemoteUserService remoteService = RemoteServiceProvider.getUserService();
        // check if user exists and create if not
        if (!remoteService.existsUser(email, password)) {
            log.info("User [" + email + "] not exists in remote storage. Trying to create new one.");
            // On a false result the method throws before touching local storage, so no local
            // record is written for an account that does not exist remotely.
            boolean created = remoteService.createUser(email, password);
            if (!created) {
                String msg = "Cannot create remote user [" + email + "]";
                log.warn(msg);
                throw new IllegalStateException(msg);
            }
            log.info("Remote user [" + email + "] is created");
        }
        // A fresh User is built from the fields, so every stored setting is replaced by what the
        // dialog shows.
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setRecurseSubdirectories(recurseSubdirectoriesChb.isSelected());
        user.setTagNewFilesOnly(tagNewFilesOnlyChb.isSelected());
        user.setStartWizard(startWizardChb.isSelected());
        // The lookup uses the email typed in the dialog, not the active user. Entering a different
        // email therefore saves a new local record instead of changing the existing one.
        User oldUser = serviceFactory.getUserService().findByEmail(user.getEmail());
        if (oldUser != null) {
            // The id and country code are not edited here, so they are copied from the stored
            // record; the id makes update target that record, and copying the country code keeps
            // it from being lost.
            user.setId(oldUser.getId());
            user.setCountryCode(oldUser.getCountryCode());
            serviceFactory.getUserService().update(user);
        } else {
            serviceFactory.getUserService().save(user);
        }
        log.info("Setting successfully updated");
    }

    private void fillData() {
        // load settings
        User activeUser = serviceFactory.getUserService().getActiveUser();
        // Without an active user every field falls back to empty text and unchecked boxes, which
        // also clears values left over from an earlier showing.
        if (activeUser != null) {
            emailField.setText(activeUser.getEmail());
            passwordField.setText(activeUser.getPassword());
            recurseSubdirectoriesChb.setSelected(activeUser.isRecurseSubdirectories());
            tagNewFilesOnlyChb.setSelected(activeUser.isTagNewFilesOnly());
            startWizardChb.setSelected(activeUser.isStartWizard());
        } else {
            emailField.setText("");
            passwordField.setText("");
            recurseSubdirectoriesChb.setSelected(false);
            tagNewFilesOnlyChb.setSelected(false);
            startWizardChb.setSelected(false);
        }
    }

    /**
     * Builds the layout. Rows are added to mainPanel in this order: link, email, password
     * (passwordPanel), check boxes, buttons. This differs from the order the rows are built below.
     */
    private void alignUI() {
        // -----Main--------
        JPanel mainPanel = BoxLayoutUtils.createVerticalPanel();
        // A 12 px empty border keeps all rows away from the dialog edges.
        mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        // -------1 row------------
        JPanel registerPanel = BoxLayoutUtils.createHorizontalPanel();
        // Each row begins with a 12 px rigid area, so the link and labels share the same left
        // indent.
        registerPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        registerPanel.add(registerLbl);

        // -------2 row------------
        JPanel passwordPanel = BoxLayoutUtils.createHorizontalPanel();
        passwordPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        passwordPanel.add(passwordLbl);
        passwordPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        passwordPanel.add(passwordField);

        // -------3 row------------
        JPanel emailPanel = BoxLayoutUtils.createHorizontalPanel();
        emailPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        emailPanel.add(emailLbl);
        emailPanel.add(Box.createRigidArea(new Dimension(12, 0)));
        emailPanel.add(emailField);

        // -------4 row------------
        JPanel settingsPanel = BoxLayoutUtils.createVerticalPanel();
        // A 6 px strut goes before each check box to space them evenly beneath the password row.
        settingsPanel.add(Box.createVerticalStrut(6));
        settingsPanel.add(recurseSubdirectoriesChb);
        settingsPanel.add(Box.createVerticalStrut(6));
        settingsPanel.add(tagNewFilesOnlyChb);
        settingsPanel.add(Box.createVerticalStrut(6));
        settingsPanel.add(startWizardChb);

        // -------5 row------------
        JPanel grid = new JPanel(new GridLayout(1, 2, 5, 0));
        grid.add(saveBtn);
        grid.add(cancelBtn);
        // The 1x2 GridLayout gives Save and Cancel equal widths with a 5 px gap. Wrapping it in a
        // FlowLayout holds the grid at its preferred size, so the vertical box layout does not
        // stretch the buttons across the dialog.
        JPanel flow = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        flow.add(grid);

        // BoxLayout offsets children whose X alignments differ, so every row is set to the left.
        BoxLayoutUtils.setGroupAlignmentX(
                new JComponent[]{registerPanel, passwordPanel, emailPanel, mainPanel, flow, settingsPanel},
                Component.LEFT_ALIGNMENT);

        // Centre Y alignment lines up each label with the field beside it inside the horizontal
        // rows.
        BoxLayoutUtils.setGroupAlignmentY(new JComponent[]{registerLbl, passwordField, emailField, passwordLbl,
                emailLbl, recurseSubdirectoriesChb, tagNewFilesOnlyChb, startWizardChb},
                Component.CENTER_ALIGNMENT);

        GUITools.makeSameSize(new JComponent[]{passwordLbl, emailLbl});
        GUITools.createRecommendedMargin(new JButton[]{saveBtn, cancelBtn});

        GUITools.fixTextFieldSize(passwordField);
        GUITools.fixTextFieldSize(emailField);

        mainPanel.add(registerPanel);
        // An 8 px strut separates the link from the credential rows, and another separates those
        // rows from the check boxes.
        mainPanel.add(Box.createVerticalStrut(8));
        mainPanel.add(emailPanel);
        mainPanel.add(passwordPanel);
        mainPanel.add(Box.createVerticalStrut(8));
        mainPanel.add(settingsPanel);
        // A 12 px gap sets the button row apart from the options above it.
        mainPanel.add(Box.createRigidArea(new Dimension(0, 12)));
        mainPanel.add(flow);
        add(mainPanel);
    }
}
