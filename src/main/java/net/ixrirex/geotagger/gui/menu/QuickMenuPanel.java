/*
 * Builds a row of seven icon buttons with a caption row beneath it, and wires the buttons to the
 * directory list, the directory storage service and the AppPanel views. The caller supplies the
 * container, the list and the service, then calls buildPanel to size the container, attach every
 * listener and add both rows. Add and Remove keep the list model and the storage service in step.
 * Run copies the listed paths and starts UpdateImagesMetadataTask. That worker processes the
 * images off the event thread while every control is disabled, then shows the result and
 * re-enables the controls back on the event thread.
 */
package net.ixrirex.geotagger.gui.menu;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.gui.ImageFileProcessor;
import net.ixrirex.geotagger.gui.ImageProgressDialog;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.storage.service.TaggedDirService;

import org.apache.log4j.Logger;

public class QuickMenuPanel {

    private static final Logger log = Logger.getLogger(QuickMenuPanel.class);

    /**
     * The icon paths are classpath resource names that createMenuButton resolves.
     */
    public static final String IMG_RUN_SCAN_PNG = "img/run_scan.png";

    public static final String IMG_ADD_FOLDER_PNG = "img/add_folder.png";

    public static final String IMG_ADD_DEL_EVENT_PNG = "img/add_del_event.png";

    public static final String IMG_ADD_DEL_LOCATION_PNG = "img/add_del_location.png";

    public static final String IMG_SETTING_PNG = "img/setting.png";

    public static final String IMG_EXIT_PNG = "img/exit.png";

    public static final String IMG_REMOVE_FOLDER_PNG = "img/remove_folder.png";

    /**
     * The buttons are fields so that the listeners and the worker can disable and re-enable them
     * together.
     */
    private final JButton runButton = new JButton();
    private final JButton addDirButton = new JButton();
    private final JButton removeDirButton = new JButton();
    private final JButton editEventsButton = new JButton();
    private final JButton editLocationButton = new JButton();
    private final JButton settingButton = new JButton();
    private final JButton exitButton = new JButton();
    
    private final JPanel mainPanel;
    private final AppPanel appPanel;
    private final JList directoryList;
    
    private final TaggedDirService dirsService;
    
    /**
     * The list's model must be a DefaultListModel, because the listeners cast it to that type.
     */
    public QuickMenuPanel(JPanel mainPanel, AppPanel appPanel, JList directoryList, TaggedDirService dirsService) {
        this.mainPanel = mainPanel;
        this.appPanel = appPanel;
        this.directoryList = directoryList;
        this.dirsService = dirsService;
    }
    
    public JPanel buildPanel(){
        // Adds command buttons onto the panel with horizontal flow layout
        mainPanel.setMinimumSize(new Dimension(600, 70));
        // Equal minimum, maximum and preferred sizes hold the panel at 600x70 inside box layouts.
        mainPanel.setMaximumSize(new Dimension(600, 70));
        mainPanel.setPreferredSize(new Dimension(600, 70));

        mainPanel.setAlignmentX(JPanel.CENTER_ALIGNMENT);

        // These calls set only the icon, tooltip and size; the listeners are attached below, and
        // the visible captions come from createLabelPanel.
        createMenuButton(IMG_RUN_SCAN_PNG, runButton, "Start tagging");
        createMenuButton(IMG_ADD_FOLDER_PNG, addDirButton, "Add directory");
        createMenuButton(IMG_REMOVE_FOLDER_PNG, removeDirButton, "Remove directory");
        createMenuButton(IMG_ADD_DEL_EVENT_PNG, editEventsButton, "Add/Del events");
        createMenuButton(IMG_ADD_DEL_LOCATION_PNG, editLocationButton, "Add/Del locations");
        createMenuButton(IMG_SETTING_PNG, settingButton, "Setting");
        createMenuButton(IMG_EXIT_PNG, exitButton, "Exit");

        addDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev){
                // The chooser opens in the working directory, and only directories can be
                // selected.
                JFileChooser fileChooser = new JFileChooser(".");
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int answer = fileChooser.showOpenDialog(appPanel.getMainFrame());
                try {
                    File selectedFile = fileChooser.getSelectedFile();
                    // Cancel or closing the chooser adds nothing, even with a directory
                    // highlighted.
                    if (answer != JFileChooser.APPROVE_OPTION || selectedFile == null) {
                        return;
                    }
                    // The canonical path resolves "." and ".." parts and links, so the same folder
                    // picked by two routes gives one entry. Resolving can throw an IOException,
                    // which is logged below.
                    String filePath = selectedFile.getCanonicalPath();
                    DefaultListModel listModel = (DefaultListModel)directoryList.getModel();
                    String directoryPath = new File(filePath).getAbsolutePath();
                    // Duplicates are checked by exact string equality, and only a new path is
                    // added to the model and saved, so the list and the stored set stay aligned.
                    if(!listModel.contains(directoryPath)){
                        listModel.addElement(directoryPath);
                        dirsService.save(directoryPath);
                    }
                } catch (IOException e){
                    log.error("IOException: " + e, e);
                }
            }
        });

        removeDirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // With nothing selected the click does nothing, and no confirmation is shown.
                if (directoryList.isSelectionEmpty()) {
                    return;
                }
                if (DialogUtils.confirmDialog(appPanel.getMainFrame(), "Delete items",
                        "Are you sure you want to remove this directory from automatic tagging?\nYou can always add it back later.\nContents of the directory are unaffected.")) {
                    DefaultListModel listModel = (DefaultListModel) directoryList.getModel();
                    // Each pass removes the currently selected item and reads the selection again,
                    // because a removal shifts the later indices and the list adjusts its
                    // selection to match. For example, with rows 1 and 3 selected, row 1 goes
                    // first, then the former row 3, now row 2.
                    while (directoryList.getSelectedIndex() != -1) {
                        String removedDir = (String) listModel.remove(directoryList.getSelectedIndex());
                        // Each removed path is also dropped from the storage service.
                        dirsService.remove(removedDir);
                    }
                }
                // If the confirmation was declined the selection remains, so the button stays
                // enabled.
                if (directoryList.isSelectionEmpty()) {
                    removeDirButton.setEnabled(false);
                }
            }
        });

        editEventsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appPanel.showEventPanel();
            }
        });

        editLocationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                appPanel.showLocationsPanel();
            }
        });

        settingButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Show settings.");
                // Unlike the menu bar, this button builds a new SettingsDialog on every click.
                SettingsDialog settingsDialog = new SettingsDialog(appPanel.getMainFrame());
                settingsDialog.setVisible(true);
            }
        });

        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae){
                log.debug("Exiting app...");
                appPanel.getMainFrame().dispose();
            }
        });

        runButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                DefaultListModel listModel = (DefaultListModel) directoryList.getModel();
                // With an empty list an error dialog is shown, and no control is disabled.
                if (listModel.isEmpty()) {
                    //Show warning
                    DialogUtils.showErrorDialog(
                            appPanel.getMainFrame(),
                            "Please, add directories with pictures");
                    return;
                }
                //disable action buttons
                runButton.setEnabled(false);
                directoryList.setEnabled(false);
                addDirButton.setEnabled(false);
                removeDirButton.setEnabled(false);
                editEventsButton.setEnabled(false);
                editLocationButton.setEnabled(false);
                settingButton.setEnabled(false);
                exitButton.setEnabled(false);
                //Process image files
                Object[] directoryPaths = listModel.toArray();
                List<String> directories = new ArrayList<>(directoryPaths.length);
                for(Object directoryPath : directoryPaths){
                    directories.add("" + directoryPath);
                }
                UpdateImagesMetadataTask processTask = new UpdateImagesMetadataTask(directories);
                // execute queues doInBackground on a worker thread and returns at once, so the
                // event thread stays free.
                processTask.execute();
            }
        });

        directoryList.addListSelectionListener(new ListSelectionListener(){
            public void valueChanged(ListSelectionEvent event) {
                // Remove stays enabled only while some row is selected.
                if(directoryList.getSelectedIndex() >= 0) {
                    removeDirButton.setEnabled(true);
                } else {
                    removeDirButton.setEnabled(false);
                }
            }
        });


        JPanel labelPanel = createLabelPanel();
        JPanel buttonPanel = createButtonPanel();

        // The button row is added before the label row, so each caption sits under the button at
        // the same position in the same order.
        mainPanel.add(buttonPanel);
        mainPanel.add(labelPanel);

        return mainPanel;
    }

    private JPanel createLabelPanel()
    {
        JLabel runText = createLabel("Run Tagging");
        JLabel addDirText = createLabel("Add Dir");
        JLabel remDirText = createLabel("Remove Dir");
        JLabel eventText = createLabel("Edit Events");
        JLabel locationText = createLabel("Edit Locations");
        JLabel settingText = createLabel("Settings");
        JLabel exitText = createLabel("Exit");
        JPanel labelPanel = BoxLayoutUtils.createHorizontalPanel();
        labelPanel.add(runText);
        labelPanel.add(addDirText);
        labelPanel.add(remDirText);
        labelPanel.add(eventText);
        labelPanel.add(locationText);
        labelPanel.add(settingText);
        labelPanel.add(exitText);
        return labelPanel;
    }

    private JPanel createButtonPanel()
    {
        JPanel buttonPanel = BoxLayoutUtils.createHorizontalPanel();
        buttonPanel.add(runButton);
        buttonPanel.add(addDirButton);
        buttonPanel.add(removeDirButton);
        buttonPanel.add(editEventsButton);
        buttonPanel.add(editLocationButton);
        buttonPanel.add(settingButton);
        buttonPanel.add(exitButton);
        return buttonPanel;
    }

    private JLabel createLabel(String labelName)
    {
        JLabel label = new JLabel(labelName);
        // Labels are 80 pixels wide, the same width as the buttons, which keeps each caption lined
        // up under its button.
        label.setMinimumSize(new Dimension(80, 12));
        label.setMaximumSize(new Dimension(80, 12));
        label.setPreferredSize(new Dimension(80, 12));
        label.setHorizontalAlignment(JLabel.CENTER);
        // A null family name gives the default font, here plain at 10 points.
        label.setFont(new Font(null, Font.PLAIN, 10));
        return label;
    }

    private void createMenuButton(String fileName, JButton button, String text)
    {
        // Resolved through the context class loader, so each path is relative to the classpath
        // root.
        ImageIcon icon = new ImageIcon(Thread.currentThread().getContextClassLoader().getResource(fileName));
        button.setIcon(icon);
        button.setToolTipText(text);
        button.setMinimumSize(new Dimension(80, 40));
        button.setMaximumSize(new Dimension(80, 40));
        button.setPreferredSize(new Dimension(80, 40));
    }
    
    private class UpdateImagesMetadataTask extends SwingWorker<Object, Object> {

        private final List<String> directories;
        private final ImageProgressDialog progressDialog;

        /**
         * Runs on the event thread, so the progress dialog is built there; doInBackground hands
         * every later change of the components back to that thread.
         */
        public UpdateImagesMetadataTask(List<String> directories) {
            this.directories = directories;
            progressDialog = new ImageProgressDialog(appPanel.getMainFrame());
        }
        
        @Override
        protected Object doInBackground() throws Exception {
            log.debug("Processing " + directories.size() + " directories. [" + directories + "]");
            try {
                // The processor and the progress dialog are linked both ways before processing
                // starts.
                ImageFileProcessor processor = new ImageFileProcessor(progressDialog);
                progressDialog.setImageFileProcessor(processor);
                boolean processed = processor.process(directories);
                // When process returns false the complete panel is skipped, but the finally block
                // still re-enables the controls.
                if (processed) {
                    //Show complete panel here
                    showCompletePanel();
                }
            } catch (Exception e) {
                // A failure still shows the complete panel with whatever result the dialog holds
                // at that point. Nothing is rethrown, so the worker always ends normally with a
                // null result.
                log.error("Exception during files tagging process. Error: " + e, e);
                showCompletePanel(); //show as it is
                return null;
            } catch (Throwable e) {
                log.error("Unexpected Error: " + e, e);
                showCompletePanel(); //show as it is
                return null;
            } finally {
                //restore everything, after the complete panel
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        directoryList.setEnabled(true);
                        runButton.setEnabled(true);
                        addDirButton.setEnabled(true);
                        removeDirButton.setEnabled(true);
                        editEventsButton.setEnabled(true);
                        editLocationButton.setEnabled(true);
                        settingButton.setEnabled(true);
                        exitButton.setEnabled(true);
                        progressDialog.dispose();
                    }
                });
            }
            return null;
        }

        private void showCompletePanel() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    // The tag result is read on the event thread when this task runs, not at the
                    // moment the task is posted.
                    appPanel.showCompletePanel(progressDialog.getTagResult());
                }
            });
        }
    }
}
