/*
 * A wizard card collects the directories that hold pictures, plus two scan options: recurse into
 * subdirectories and tag new files only. When the card is shown, the checkboxes are loaded from
 * the user and the list is seeded from the model's tag directories. The Add and Del buttons change
 * the list and at once save or remove each path through the tagged-directory service. On process
 * or cancel, the checkbox values are written back to the user and the list is copied into the
 * model's tag directories. Process then refuses to advance while the list is empty.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.service.TaggedDirService;

import org.apache.log4j.Logger;

public class DirSettingsCardPanel extends BaseCard {

    private static final Logger log = Logger.getLogger(DirSettingsCardPanel.class);

    private final JCheckBox allDirsCbx;
    private final JCheckBox newFilesCbx;
    private final JList dirsList;
    /**
     * Holds absolute directory path strings. It is the single source for both the on-screen list
     * and the list handed to the model.
     */
    private final DefaultListModel dataModel = new DefaultListModel();

    /**
     * Field initializers run before the constructor body, so the inherited serviceFactory must
     * already be set when this object is built.
     */
    private TaggedDirService taggedDirService = serviceFactory.getTaggedDirService();

    public DirSettingsCardPanel() {

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                initiateForms();
                initiateControls();
            }
        });

        allDirsCbx = new JCheckBox("Search all subdirectories");
        allDirsCbx.setToolTipText("Look into subdirectories with this folder for more pictures");

        newFilesCbx = new JCheckBox("Scan new only");
        newFilesCbx.setToolTipText("Look for newly added pictures only. " +
            "Uncheck this box if you are recently made changes to your custom profile.");

        dirsList = new JList(dataModel);
        dirsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        dirsList.setLayoutOrientation(JList.VERTICAL);
        // A visible row count of -1 lets the vertical list show as many rows as fit in the
        // available space.
        dirsList.setVisibleRowCount(-1);

        final JPanel centerPanel = createCenterPanel();
        centerPanel.add(new JLabel("Where are your pictures located on your computer?"));
        centerPanel.add(createFileListPanel());
        centerPanel.add(allDirsCbx);
        centerPanel.add(newFilesCbx);
        add(centerPanel);
    }

    @Override
    public boolean processAction() {
        // Settings and directories are stored before the emptiness check, so an empty list is
        // still written to the model even though advancing is refused.
        updateUserSettings();
        updateTagDirs();
        if (dataModel.isEmpty()) {
            showErrorDialog("Please, choose directories with pictures");
            return false;
        }

        return true;
    }

    @Override
    public void cancelAction() {
        updateUserSettings();
        updateTagDirs();
    }

    private void initiateForms() {
        allDirsCbx.setSelected(model.getUser().isRecurseSubdirectories());
        newFilesCbx.setSelected(model.getUser().isTagNewFilesOnly());

        // The list is seeded only while empty, so edits made on an earlier showing survive later
        // showings. After that first fill, the model's directories are not read again.
        if (dataModel.isEmpty()) {
            for (String tagDir : model.getTagDirectories()) {
                dataModel.addElement(tagDir);
            }
        }
    }

    private JPanel createFileListPanel() {

        final JScrollPane scrollPane = new JScrollPane(dirsList);

        final JButton addButton = new JButton("Add +");
        final JButton deleteButton = new JButton("Del -");

        dirsList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Del is enabled exactly while at least one row is selected.
                if (dirsList.getSelectedIndex() >= 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        });

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) {
                // A fresh chooser is created per click. It starts in the working directory and
                // accepts only directories. Cancel or closing the chooser adds nothing, even with a
                // directory highlighted.
                final JFileChooser fileChooser = new JFileChooser(".");
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                final int answer = fileChooser.showOpenDialog(mainFrame);
                final File selectedFile = fileChooser.getSelectedFile();
                if (answer != JFileChooser.APPROVE_OPTION || null == selectedFile) {
                    return;
                }
                final String directoryPath = selectedFile.getAbsolutePath();
                // Duplicates are detected by exact string equality of the absolute path, so
                // picking the same folder twice neither adds nor saves it again.
                if (!dataModel.contains(directoryPath)) {
                    dataModel.addElement(directoryPath);
                    taggedDirService.save(directoryPath);
                }
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if( dirsList.isSelectionEmpty() ) {
                    return;
                }

                if (confirmDialog("Delete items", "Delete selected folders from list?")) {
                    // This method is called when the del button is clicked
                    while (dirsList.getSelectedIndex() != -1) {
                        final String removedDir = (String)dataModel.remove(dirsList.getSelectedIndex());
                        taggedDirService.remove(removedDir);
                    }
                }
                // If the user declined the confirmation, the selection is kept and the button
                // stays enabled.
                if (dirsList.isSelectionEmpty()) {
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

    private void updateUserSettings() {
        final boolean tagNewFilesOnly = newFilesCbx.isSelected();
        final boolean recurseSubDirs = allDirsCbx.isSelected();
        final User user = model.getUser();
        // The user is persisted only when at least one option differs from its stored value, which
        // avoids a write on an unchanged pass.
        if (user.isRecurseSubdirectories() != recurseSubDirs || user.isTagNewFilesOnly() != tagNewFilesOnly) {
            user.setRecurseSubdirectories(recurseSubDirs);
            user.setTagNewFilesOnly(tagNewFilesOnly);
            log.info("Updating user [" + user.getEmail() + "] taging settings");
            ServiceFactoryProvider.getServiceFactory().getUserService().update(user);
        }

    }

    private void updateTagDirs() {
        // Copies the list model into a new list so the model does not share the Swing list model.
        final List<String> dirs = new ArrayList<String>(dataModel.getSize());
        for (int i = 0; i < dataModel.getSize(); i++) {
            dirs.add((String)dataModel.get(i));
        }
        model.setTagDirectories(dirs);
    }

}
