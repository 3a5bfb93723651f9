/*
 * A wizard card shows the user's personal events from the remote event service and lets the user
 * add or delete them. Each time the card is shown, the list is cleared and reloaded from the
 * remote service. Add opens an AddEventDialog whose create listener appends the new event to the
 * list. Del first removes the selected rows locally and collects their ids, then deletes each id
 * remotely, reporting any failure in an error dialog. A custom renderer formats each event as
 * keywords followed by dates.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;
import net.ixrirex.geotagger.remote.EventService;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestEvent;

import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class EventListCardPanel extends BaseCard {

    private static final Logger log = Logger.getLogger(EventListCardPanel.class);

    private static final String LABEL_TEXT = "You may customize your tagging experience by adding personal events. " +
        "These events only apply to you. This step is optional " +
        "and you can always add more personal events later.";
    private final JList eventsList;
    private final DefaultListModel dataModel = new DefaultListModel();

    private EventService eventService = RemoteServiceProvider.getEventService();

    public EventListCardPanel() {

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                initiateData();
                initiateControls();
            }
        });

        final JTextPane textPane = new JTextPane();
        textPane.setText(LABEL_TEXT);
        // An alpha of 0 makes the text pane's background fully transparent, so the card behind it
        // shows through.
        textPane.setBackground(new Color(0, 0, 0, 0));
        textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, 14));

        eventsList = new JList(dataModel);
        eventsList.setCellRenderer(new EventCellRenderer());
        eventsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        eventsList.setLayoutOrientation(JList.VERTICAL);
        eventsList.setVisibleRowCount(-1);

        final JPanel centerPanel = createCenterPanel();

        final JPanel eventsPanel = createEventsListPanel();
        // The width comes from centerPanel at construction time, before this panel has been laid
        // out. The height is fixed at 200.
        GUITools.setSizes(new Dimension(centerPanel.getWidth(), 200), eventsPanel);
        centerPanel.add(textPane);
        centerPanel.add(eventsPanel);

        add(centerPanel);
    }

    private JPanel createEventsListPanel() {

        final JScrollPane scrollPane = new JScrollPane(eventsList);

        final JButton addButton = new JButton("Add +");
        final JButton deleteButton = new JButton("Del -");
        addButton.setToolTipText("Add a personal event");
        deleteButton.setToolTipText("Delete a personal event");

        // Starts disabled because nothing is selected yet. The selection listener below toggles it
        // from then on.
        deleteButton.setEnabled(false);

        eventsList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                if (eventsList.getSelectedIndex() >= 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        });

        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent ev) {

                final AddEventDialog addEventDialog = new AddEventDialog(mainFrame, model.getUser());
                addEventDialog.setCreateEventListener(new ActionListener() {
                    @Override
                    public void actionPerformed(final ActionEvent e) {
                        // The dialog delivers the created RestEvent as the event source. It is
                        // added only to the local list, since the dialog is responsible for the
                        // remote creation.
                        final RestEvent created = (RestEvent)e.getSource();
                        dataModel.addElement(created);
                    }
                });
                addEventDialog.setVisible(true);
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                if (eventsList.isSelectionEmpty()) {
                    return;
                }
                // Controls stay disabled while the confirmation and the remote deletions run. The
                // inherited initiateControls re-enables them at the end in every path.
                disableControls();
                // With three rows selected, for example, the prompt reads "Delete 3 selected
                // event(s)?".
                final int selectedItemsCount = eventsList.getSelectedIndices().length;
                if (confirmDialog("Delete items", "Delete " + selectedItemsCount + " selected event(s)?")) {
                    // This method is called when the del button is clicked
                    final List<Long> toRemove = new ArrayList<Long>(selectedItemsCount);
                    while (eventsList.getSelectedIndex() != -1) {
                        // Rows leave the list before the remote calls. If a remote delete fails,
                        // those rows stay hidden until the next showing reloads the list.
                        final Object removed = dataModel.remove(eventsList.getSelectedIndex());
                        toRemove.add(RestEvent.class.cast(removed).getId());
                    }
                    removeRemoteEvents(toRemove);
                }
                if (eventsList.isSelectionEmpty()) {
                    deleteButton.setEnabled(false);
                }
                initiateControls();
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

    private void initiateData() {
        log.info("Filling events list");
        final List<RestEvent> events = eventService.listEvents(model.getUser());
        // Clearing before refilling keeps repeated showings from duplicating entries.
        dataModel.clear();
        for (RestEvent event : events) {
            dataModel.addElement(event);
        }
        log.info("Events list is filled");
    }

    private void removeRemoteEvents(final List<Long> eventIdList) {
        final long startTime = System.currentTimeMillis();
        log.info("Removing remote events: " + eventIdList);
        final User user = model.getUser();

        try {
            // Ids are deleted one at a time. An exception stops the loop, so later ids are not
            // attempted while earlier ones stay deleted.
            for (Long eventId : eventIdList) {
                eventService.deleteEvent(user, eventId);
            }
            log.info("Successfully removed " + eventIdList.size() + " remote events in " + (System.currentTimeMillis() - startTime)
                + " ms");
        } catch (RemoteServiceException e) {
            // A RemoteServiceException carries the server's error, whose message is shown to the
            // user.
            final String msg = "Cannot remove event.\nRemote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        } catch (Throwable e) {
            final String msg = "Cannot remove event.\nUnexpected error:\n" + e.getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        }
    }

    private class EventCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Every element of the list model is a RestEvent, so this cast assumes no other type
            // is ever added.
            final RestEvent event = (RestEvent)value;
            // Event keywords ["birthday"] and location keywords ["Paris", "France"] give "birthday
            // Paris,France ". The date part in parentheses is appended after that.
            String text = StringUtils.join(event.getEventKeywords(), ",") + " " +
                StringUtils.join(event.getLocationKeywords(), ",") + " ";

            text += "(";
            // The "YEAR" recurrence shows one dd/MM/yyyy date followed by "yearly". Any other type
            // shows the start and end dates as dd/MM/yyyy joined by a dash.
            if ("YEAR".equals(event.getRecurrentType())) {
                text += DateUtil.formatDate(event.getStartDate(), "dd/MM/yyyy") + " yearly";
            } else {
                text += DateUtil.formatDate(event.getStartDate(), "dd/MM/yyyy") +
                    "-" + DateUtil.formatDate(event.getEndDate(), "dd/MM/yyyy");
            }
            text += ")";

            setText(text);
            return this;
        }
    }
}
