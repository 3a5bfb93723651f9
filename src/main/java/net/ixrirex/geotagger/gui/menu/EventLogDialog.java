/*
 * Shows the entries held by the shared LogEntryQueue in a scrollable list, inside a non-modal
 * dialog with a Close button at its bottom right. Only the queue's singleton instance is used, so
 * every dialog built this way shows the same data.
 */
package net.ixrirex.geotagger.gui.menu;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.ixrirex.geotagger.gui.model.LogEntryQueue;

public class EventLogDialog extends JDialog {

    private static final long serialVersionUID = 3911900853533414931L;

    public EventLogDialog(JFrame parent){
        super(parent, "Event log");

        setLayout(new BorderLayout());

        // The queue instance itself serves as the list's model, so the list shows whatever that
        // shared model holds at any time.
        JList jlist = new JList(LogEntryQueue.getInstance());
        JScrollPane logEntryScrollPane = new JScrollPane(jlist);

        JButton closeButton = new JButton("Close");
        closeButton.setSize(50, 20);

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                EventLogDialog.this.dispose();
            }
        });

        JPanel btnPanel = new JPanel();
        btnPanel.setLayout(new BorderLayout());
        // EAST in the border layout pins the button to the right edge of the bottom strip.
        btnPanel.add(closeButton, BorderLayout.EAST);

        add(logEntryScrollPane, BorderLayout.CENTER);
        add(btnPanel, BorderLayout.SOUTH);

        setSize(730, 260);

        // A null argument centres the dialog on the screen rather than over the parent.
        setLocationRelativeTo(null);
    }
}
