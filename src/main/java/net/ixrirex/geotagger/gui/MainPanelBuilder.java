/*
 * Builds the main content panel: a quick-menu strip above a fixed-size scrollable list of
 * directories loaded from the tagged-directory store. The private constructor assembles the panel,
 * and buildMainPanel returns only that panel; the panel's component listener keeps the builder
 * reachable. The list is filled when the panel is built and refilled each time the panel is shown,
 * and the store is seeded with the user's home directory when it holds none.
 */
package net.ixrirex.geotagger.gui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

import net.ixrirex.geotagger.gui.menu.QuickMenuPanel;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;
import net.ixrirex.geotagger.storage.service.TaggedDirService;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class MainPanelBuilder {

    private static final Logger log = Logger.getLogger(MainPanelBuilder.class);

    private final AppPanel appPanel;

    private final JPanel centerPanel;
    private final JList directoryList = new JList();
    private final JPanel labelPanel = new JPanel();
    private TaggedDirService dirsService =
            ServiceFactoryProvider.getServiceFactory().getTaggedDirService();

    private MainPanelBuilder(AppPanel appPanel) {
        this.appPanel = appPanel;

        centerPanel = createCenterPanel();
        centerPanel.add(createLabelPanel());
        centerPanel.add(createFileListPanel());

        // componentShown fires when the panel is made visible, so changes made to the store while
        // the panel was hidden appear when it is shown again.
        centerPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                resetTagDirsList();
            }
        });
    }

    public static JPanel buildMainPanel(AppPanel appPanel) {
        MainPanelBuilder mainPanelBuilder = new MainPanelBuilder(appPanel);
        return mainPanelBuilder.centerPanel;
    }

    private void resetTagDirsList() {
        List<String> taggedDirs = dirsService.listAll();
        // An empty store gets the user's home directory, added both to this list and to storage,
        // so the list is not left empty.
        if (taggedDirs.isEmpty()) {
            String homeDir = SystemUtils.getUserHome().getAbsolutePath();
            taggedDirs.add(homeDir);
            dirsService.save(homeDir);
        }

        // The cast holds because createFileListPanel installs a DefaultListModel before it first
        // calls this method.
        DefaultListModel model = (DefaultListModel) directoryList.getModel();
        model.clear();
        for (String taggedDir : taggedDirs) {
            model.addElement(taggedDir);
        }
    }

    private JPanel createLabelPanel() {
        QuickMenuPanel menuPanel = new QuickMenuPanel(labelPanel, appPanel, directoryList, dirsService);
        return menuPanel.buildPanel();
    }


    private JPanel createFileListPanel() {

        // The model must be set before resetTagDirsList runs below, because that method casts to
        // it.
        directoryList.setModel(new DefaultListModel());
        directoryList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        directoryList.setLayoutOrientation(JList.VERTICAL);
        directoryList.setVisibleRowCount(-1);

        resetTagDirsList();

        JScrollPane scrollPane = new JScrollPane(directoryList);
        // Equal minimum, maximum and preferred sizes stop the box layout from stretching or
        // shrinking the list.
        scrollPane.setMinimumSize(new Dimension(550, 248));
        scrollPane.setMaximumSize(new Dimension(550, 248));
        scrollPane.setPreferredSize(new Dimension(550, 248));

        JPanel panel = BoxLayoutUtils.createHorizontalPanel();
        panel.setBorder(
                new EmptyBorder(new Insets(5, 5, 5, 5)));
        panel.add(scrollPane);
        return panel;
    }

    private JPanel createCenterPanel() {
        return BoxLayoutUtils.createVerticalPanel();
    }


}
