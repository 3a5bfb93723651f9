/*
 * A wizard button bar with Back, Next, Exit Wizard and Done buttons in a flow layout, each
 * forwarding a click to WizardComponent. Back calls previous(), Next calls next(), and Exit Wizard
 * and Done call close(); Exit Wizard first asks for confirmation. Cards receive this panel through
 * their initialize call and use the public setters to adjust buttons. Each setEnabled* method also
 * makes its button visible again, so it undoes the matching hide* call.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.ixrirex.geotagger.gui.tools.GUITools;

import org.apache.log4j.Logger;

public class WizardControlPanel extends JPanel {
    private static final Logger log = Logger.getLogger(WizardControlPanel.class);
    public static final String DONE_BTN_TEXT = "Done";

    private final WizardComponent wizard;
    private JButton forwardBtn;
    private JButton backwardBtn;
    private JButton cancelBtn;
    private JButton doneBtn;
    private static final String NEXT_BTN_TEXT = "Next >";
    private static final String BACK_BTN_TEXT = "< Back";
    private static final String CANCEL_BTN_TEXT = "Exit Wizard";
    private JPanel btnsPanel;
    
    public WizardControlPanel(WizardComponent wizard) {
        this.wizard = wizard;
        // The buttons must exist before they are added to btnsPanel below.
        createButtons();
        btnsPanel = new JPanel(new FlowLayout());
        btnsPanel.add(backwardBtn);
        btnsPanel.add(forwardBtn);
        btnsPanel.add(cancelBtn);
        btnsPanel.add(doneBtn);
        // A non-opaque panel lets the parent's background show through behind the buttons.
        btnsPanel.setOpaque(false);
        
        GUITools.createRecommendedMargin(
                new JButton[] { backwardBtn, forwardBtn, cancelBtn, doneBtn });
        add(btnsPanel);
        
    }

    private void createButtons() {
        backwardBtn = new JButton(BACK_BTN_TEXT);
        backwardBtn.setOpaque(true);
        backwardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Previous button click");
                wizard.previous();
            }
        });
        forwardBtn = new JButton(NEXT_BTN_TEXT);
        forwardBtn.setOpaque(true);
        forwardBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Next button click");
                wizard.next();
            }
        });

        cancelBtn = new JButton(CANCEL_BTN_TEXT);
        cancelBtn.setOpaque(true);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A null parent centers the dialog on the screen rather than over the wizard. Only
                // OK closes; Cancel or closing the dialog (CLOSED_OPTION) leaves the wizard open.
                int result = JOptionPane.showConfirmDialog(null,
                        "Are you sure you want to close wizard?",
                        "Confirmation", JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
                if (result == JOptionPane.OK_OPTION) {
                    log.debug("Closing wizard...");
                    wizard.close();
                }
            }
        });
                
        doneBtn = new JButton(DONE_BTN_TEXT);
        cancelBtn.setOpaque(true);
        doneBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("Closing window...");
                wizard.close();
            }
        });


        // These calls run last, so all four buttons end up non-opaque regardless of the earlier
        // setOpaque(true) calls.
        cancelBtn.setOpaque(false);
        backwardBtn.setOpaque(false);
        forwardBtn.setOpaque(false);
        doneBtn.setOpaque(false);
    }
    
    /**
     * The button is shown before enabling, so passing false leaves it visible but greyed out
     * rather than hidden.
     */
    public void setEnabledForwardBtn(boolean isEnabled) {
        forwardBtn.setVisible(true);
        forwardBtn.setEnabled(isEnabled);
    }

    public void setEnabledBackwardBtn(boolean isEnabled) {
        backwardBtn.setVisible(true);
        backwardBtn.setEnabled(isEnabled);
    }

    public void setEnabledCancelBtn(boolean isEnabled) {
        cancelBtn.setVisible(true);
        cancelBtn.setEnabled(isEnabled);
    }

    public void setEnabledDoneBtn(boolean isEnabled) {
        doneBtn.setVisible(true);
        doneBtn.setEnabled(isEnabled);
    }

    /**
     * A hidden button reappears only through the matching setEnabled* method.
     */
    public void hideBackwardBtn() {
        backwardBtn.setVisible(false);
    }
    
    public void hideForwardBtn() {
        forwardBtn.setVisible(false);
    }
    
    public void hideCancelBtn() {
        cancelBtn.setVisible(false);
    }
    
    public void hideDoneBtn() {
        doneBtn.setVisible(false);
    }
}
