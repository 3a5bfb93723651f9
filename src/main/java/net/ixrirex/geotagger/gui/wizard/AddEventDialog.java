/*
 * Modal dialog that collects a personal event: comma-separated event and location keywords, start
 * and end dates with optional times, and a yearly-repeat flag. On Add, addPersonalEvent turns the
 * fields into a RestEvent and validates it. Any problems are shown in an error box; if there are
 * none, the event goes through the remote event service for the given user. The event the service
 * returns is handed to the optional create-event listener, and then the dialog is disposed; any
 * failure keeps the dialog open. The text fields are cleared each time the dialog is shown, while
 * the repeat checkbox keeps its state.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.gui.tools.GUITools;
import net.ixrirex.geotagger.remote.RemoteServiceException;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestEvent;
import net.ixrirex.geotagger.util.DateFormatUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddEventDialog extends JDialog {
    private static final Logger log = Logger.getLogger(AddEventDialog.class);
    /**
     * The two patterns are joined with a space to parse input, and they also appear in tooltips
     * and column headers, so changing one changes what the user is told to type.
     */
    public static final String EVENT_DATE_PATTERN = "dd/MM/yyyy";
    public static final String EVENT_TIME_PATTERN = "HH:mm:ss";
    
    private JTextArea eventKwdsArea = new JTextArea();
    private JTextArea locationKwdsArea = new JTextArea();
    private JTextField startDate = new JTextField();
    private JTextField startTime = new JTextField();
    private JTextField endDate = new JTextField();
    private JTextField endTime = new JTextField();
    private JCheckBox repeatYearly = new JCheckBox("Repeat Annually");
    private JButton addButton = new JButton("Add");
    private JButton cancelButton = new JButton("Cancel");
    
    /**
     * Optional callback; when it is null, creating an event only closes the dialog.
     */
    private ActionListener createEventListener;
    private final User user;

    /**
     * The dialog takes the main frame's size and is centred on the screen rather than on the
     * frame, because setLocationRelativeTo is given null.
     */
    AddEventDialog(final Frame mainFrame, User user) {
        super(mainFrame, "Add personal event", true);
        setSize(mainFrame.getSize());
        setResizable(false);
        setLocationRelativeTo(null);
        this.user = user;
        initComponents();
        alignUI();
        
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Only the text fields are reset; the checkbox, and the enabled state it set on
                // the date and time fields, carry over to the next showing.
                eventKwdsArea.setText(""); 
                locationKwdsArea.setText(""); 
                startDate.setText(""); 
                startTime.setText(""); 
                endDate.setText(""); 
                endTime.setText(""); 
            }
        });
    }

    private void initComponents() {
        eventKwdsArea.setToolTipText("Use comma to separate tags or keywords");
        locationKwdsArea.setToolTipText("Use comma to separate tags or keywords");
        startDate.setToolTipText("Format " + EVENT_DATE_PATTERN);
        startTime.setToolTipText("Format " + EVENT_TIME_PATTERN);
        endDate.setToolTipText("Format " + EVENT_DATE_PATTERN);
        endTime.setToolTipText("Format " + EVENT_TIME_PATTERN);
        
        eventKwdsArea.setFocusTraversalKeysEnabled(true);
        // A JTextArea would insert a tab character on Tab. This listener moves focus to the
        // location area instead and consumes the event. The listener below does the same from the
        // location area to the start date field.
        eventKwdsArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_TAB) {
                    locationKwdsArea.grabFocus();
                    e.consume();
                }
            }
        });

        locationKwdsArea.setFocusTraversalKeysEnabled(true);
        locationKwdsArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_TAB) {
                    startDate.grabFocus();
                    e.consume();
                }
            }
        });
        
        // In yearly mode both times are cleared and disabled, and the end date is locked to mirror
        // the start date, so start and end both resolve to midnight of the same day.
        repeatYearly.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if(repeatYearly.isSelected()) {
                    endDate.setEnabled(false);
                    endTime.setEnabled(false);
                    startTime.setEnabled(false);
                    endDate.setText(startDate.getText());
                    endTime.setText("");
                    // A new mirroring listener is added on each selection, so the end date follows
                    // every key release in the start date field. Deselecting removes every key
                    // listener on that field, which drops these.
                    startDate.addKeyListener(new KeyAdapter() {
                        @Override
                        public void keyReleased(KeyEvent e) {
                            endDate.setText(startDate.getText());
                        }
                    });
                    startTime.setText("");
                } else {
                    for(KeyListener listener : startDate.getKeyListeners()) {
                        startDate.removeKeyListener(listener);
                    }
                    startTime.setEnabled(true);
                    endDate.setEnabled(true);
                    endTime.setEnabled(true);
                }
            }
        });
        
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("Perform add event action");
                RestEvent event = addPersonalEvent();
                // Null means validation or the remote call failed and an error box was already
                // shown, so the dialog stays open for correction.
                if(event == null) return;
                if(createEventListener != null) {
                    log.debug("Call create event callback action");
                    // The created event, as returned by the service, travels as the ActionEvent
                    // source with id -1 and command "create-event"; receivers must cast
                    // getSource() to get it.
                    createEventListener.actionPerformed(new ActionEvent(event, -1, "create-event"));
                }
                log.debug("Closing Add event dialog");
                dispose();
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.debug("Closing Add event dialog");
                dispose();
            }
        });
    }

    
    public void setCreateEventListener(ActionListener createEventListener) {
        this.createEventListener = createEventListener;
    }


    @Nullable
    private RestEvent addPersonalEvent() {
        RestEvent event = new RestEvent();
        event.setEventKeywords(toKeywordsList(eventKwdsArea.getText()));
        event.setLocationKeywords(toKeywordsList(locationKwdsArea.getText()));
        event.setStartDate(parseFullDate(startDate.getText(), startTime.getText()));
        event.setEndDate(parseFullDate(endDate.getText(), endTime.getText()));
        // The recurrence is set only when the box is ticked; otherwise this method leaves the
        // recurrent type untouched.
        if(repeatYearly.isSelected()) {
            event.setRecurrentType("YEAR");
        }
        // A missing end date falls back to the start date. Validation still rejects a blank or
        // unparsable end date field, because it checks the text and not this value.
        if(event.getEndDate() == null) {
            event.setEndDate(event.getStartDate());
        }
        // All rule violations are collected and shown together, one per line, before any remote
        // call is made.
        List<String> errors = validateEvent(event);
        if(!errors.isEmpty()) {
            showErrorDialog(StringUtils.join(errors, "\n"));
            return null;
        }
        
        try {
            // This is reached only when validation passed, and the event the service returns, not
            // the local one, becomes the method's result.
            return RemoteServiceProvider.getEventService().addEvent(user, event);
        } catch (RemoteServiceException e) {
            // A service error carries a server message from getError(), and any other throwable is
            // reported with its own message; both paths end in a null result.
            String msg = "Cannot create event.\nRemote error response:\n" + e.getError().getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        } catch (Throwable e)  {
            String msg = "Cannot create event.\nUnexpected error:\n" + e.getMessage();
            log.error(msg, e);
            showErrorDialog(msg);
        }
        return null;
    }

    private void alignUI() {
        JLabel eventKwdsLbl = new JLabel("Event keywords");
        JPanel eventKwdsPanel = BoxLayoutUtils.createHorizontalPanel();
        eventKwdsPanel.add(eventKwdsLbl);
        eventKwdsPanel.add(Box.createRigidArea(new Dimension(5,0)));
        eventKwdsPanel.add(eventKwdsArea);

        JLabel locationKwdsLbl = new JLabel("Location keywords");
        JPanel locationKwdsPanel = BoxLayoutUtils.createHorizontalPanel();
        locationKwdsPanel.add(locationKwdsLbl);
        locationKwdsPanel.add(Box.createRigidArea(new Dimension(5,0)));
        locationKwdsPanel.add(locationKwdsArea);

        // Equal label widths make the two keyword areas start at the same horizontal position.
        GUITools.makeSameSize(new JComponent[]{eventKwdsLbl, locationKwdsLbl});

        GUITools.setSizes(new Dimension(400, 42), eventKwdsArea, locationKwdsArea);
        
        JPanel datesPanel = BoxLayoutUtils.createHorizontalPanel();
        LineBorder dateLineBorder = new LineBorder(new Color(160, 160, 160), 1, true);
        // Each 2x2 grid is filled in order with the two header labels (name and format) and then
        // the date and time fields, start on the left and end on the right, and both share one
        // gray rounded border.
        JPanel grid = BoxLayoutUtils.createGridPanel(2, 2);
        grid.add(BoxLayoutUtils.wrapInVerticalPanel(new JLabel("Date"), new JLabel(EVENT_DATE_PATTERN)));
        grid.add(BoxLayoutUtils.wrapInVerticalPanel(new JLabel("Time (optional)"), new JLabel(EVENT_TIME_PATTERN)));
        grid.add(startDate);
        grid.add(startTime);
        grid.setBorder(BorderFactory.createTitledBorder(dateLineBorder, "Start date"));
        datesPanel.add(grid);
        datesPanel.add(Box.createHorizontalStrut(5));
        JPanel grid1 = BoxLayoutUtils.createGridPanel(2, 2);
        grid1.add(BoxLayoutUtils.wrapInVerticalPanel(new JLabel("Date"), new JLabel(EVENT_DATE_PATTERN)));
        grid1.add(BoxLayoutUtils.wrapInVerticalPanel(new JLabel("Time (optional)"), new JLabel(EVENT_TIME_PATTERN)));
        grid1.add(endDate);
        grid1.add(endTime);
        grid1.setBorder(BorderFactory.createTitledBorder(dateLineBorder, "End date"));
        datesPanel.add(grid1);
        datesPanel.add(Box.createHorizontalStrut(5));
        
        JPanel repeatPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        repeatPanel.add(repeatYearly);

        JPanel btnPanel = BoxLayoutUtils.createHorizontalPanel();
        btnPanel.add(addButton);
        btnPanel.add(cancelButton);

        JPanel mainPanel = BoxLayoutUtils.createVerticalPanel();
        mainPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        mainPanel.add(eventKwdsPanel);
        mainPanel.add(locationKwdsPanel);
        mainPanel.add(Box.createVerticalStrut(12));
        mainPanel.add(new JSeparator());
        mainPanel.add(Box.createVerticalStrut(12));
        mainPanel.add(datesPanel);
        mainPanel.add(Box.createVerticalStrut(12));
        mainPanel.add(repeatPanel);
        // Vertical glue takes the spare height, so the buttons sit at the bottom.
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(btnPanel);

        add(mainPanel);
    }

    private void showErrorDialog(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    @NotNull
    private List<String> toKeywordsList(String text) {
        // StringUtils.split treats adjacent commas as one, and blank parts are dropped after
        // trimming, so " beach, ,sun " gives [beach, sun]; empty text gives an empty list.
        String[] parts = StringUtils.split(text, ",");
        List<String> result = new ArrayList<String>(parts.length);
        for(String part : parts) {
            String trimmed = StringUtils.trimToNull(part);
            if(trimmed != null) {
                result.add(trimmed);
            }
        }
        return result;
    }

    @Nullable
    private Date parseFullDate(String dateStr, String timeStr) {
        // A blank date yields null. A blank time becomes 00:00:00, so a date text D alone parses
        // as D at midnight with the pattern dd/MM/yyyy HH:mm:ss. Only the date text is trimmed, so
        // spaces around the time reach the parser unchanged.
        if(StringUtils.isBlank(dateStr)) return null;
        String fullDateStr = dateStr.trim() + " " + (StringUtils.isBlank(timeStr) ? "00:00:00" : timeStr);
        String fullDatePattern = EVENT_DATE_PATTERN + " " + EVENT_TIME_PATTERN;
        // validateEvent treats a null result as an invalid date or time.
        return DateFormatUtils.parseDateQuietly(fullDateStr, fullDatePattern);
    }

    @NotNull
    private List<String> validateEvent(RestEvent event) {
        LinkedList<String> errors = new LinkedList<String>();
        // Event keywords are required, but location keywords are never checked here, so they may
        // be empty.
        if(event.getEventKeywords() == null || event.getEventKeywords().isEmpty()) {
            errors.add("Event keywords must be specified");
        }
        // A blank field and an unparsable value get different messages, so the blank check on the
        // raw text comes first. The end date is parsed again from its text, because a null end
        // date was already replaced by the start date.
        if(StringUtils.isBlank(startDate.getText())) {
            errors.add("Start date must be specified");
        } else  if(event.getStartDate() == null) {
            errors.add("Start date or time has invalid format");
        }
        if(StringUtils.isBlank(endDate.getText())) {
            errors.add("End date must be specified");
        } else  if(parseFullDate(endDate.getText(), endTime.getText()) == null) {
            errors.add("End date or time has invalid format");
        }
        return errors;
    }
}
