/*
 * Provides a base panel for wizard cards: it holds the main frame, wizard control panel and model
 * given by initialize, plus a service factory fetched at construction. A card's mode must be set
 * with setMode before initiateControls or disableControls, since both switch on it and a null mode
 * throws. STANDALONE shows only the Done button, while WIZARD uses Back, Forward and Cancel. It
 * also offers helpers for a fixed-size center panel and error and confirm dialogs.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.ixrirex.geotagger.gui.tools.BoxLayoutUtils;
import net.ixrirex.geotagger.storage.service.ServiceFactory;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.apache.log4j.Logger;

public class BaseCard extends JPanel {
    private static final Logger log = Logger.getLogger(BaseCard.class);

    protected WizardControlPanel controlPanel;
    protected JFrame mainFrame;
    protected WizardModel model;
    protected ServiceFactory serviceFactory = ServiceFactoryProvider.getServiceFactory();

    private CardPanelMode mode;

    public void initialize(JFrame mainFrame, WizardControlPanel controlPanel, WizardModel model) {
        this.mainFrame = mainFrame;
        this.controlPanel = controlPanel;
        this.model = model;
    }

    /**
     * Base version only logs and returns true; cards override it for their own step work.
     */
    public boolean processAction() {
        log.info("Processing card " + getClass().getSimpleName() + " action");
        return true;
    }

    public void cancelAction() {
        log.info("Cancelling card " + getClass().getSimpleName() + " action");
    }

    /**
     * Re-enables the buttons for the current mode; revalidate and repaint follow because buttons
     * may have been hidden.
     */
    protected void initiateControls() {
        log.debug("Initializing controls");
        switch (mode) {
            case STANDALONE:
                controlPanel.hideBackwardBtn();
                controlPanel.hideForwardBtn();
                controlPanel.hideCancelBtn();
                controlPanel.setEnabledDoneBtn(true);
                break;
            case WIZARD:
                controlPanel.setEnabledBackwardBtn(true);
                controlPanel.setEnabledForwardBtn(true);
                controlPanel.setEnabledCancelBtn(true);
                controlPanel.hideDoneBtn();
                break;
            // Reachable only if CardPanelMode gains a constant not handled here.
            default:
                String msg = "Failed to parse card panel mode: " + mode + " doesn't exist";
                log.error(msg);
                throw new IllegalStateException(msg);
        }
        controlPanel.revalidate();
        controlPanel.repaint();
    }

    /**
     * Mirrors initiateControls with the visible buttons disabled; no revalidate is done here.
     */
    protected void disableControls() {
        log.debug("Disabling controls");
        switch (mode) {
            case STANDALONE:
                controlPanel.hideBackwardBtn();
                controlPanel.hideForwardBtn();
                controlPanel.hideCancelBtn();
                controlPanel.setEnabledDoneBtn(false);
                break;
            case WIZARD:
                controlPanel.setEnabledBackwardBtn(false);
                controlPanel.setEnabledForwardBtn(false);
                controlPanel.setEnabledCancelBtn(false);
                controlPanel.hideDoneBtn();
                break;
            default:
                String msg = "Failed to parse card panel mode: " + mode + " doesn't exist";
                log.error(msg);
                throw new IllegalStateException(msg);
        }
    }

    /**
     * Vertical panel fixed at 580x280 with a 12-pixel empty border on every side.
     */
    protected JPanel createCenterPanel() {
        JPanel panel = BoxLayoutUtils.createVerticalPanel();

        Dimension dimension = new Dimension(580, 280);

        panel.setBorder(new EmptyBorder(new Insets(12, 12, 12, 12)));
        panel.setSize(dimension);
        panel.setPreferredSize(dimension);

        return panel;
    }

    protected void showErrorDialog(String msg){
        JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * True only for Yes; No or closing the dialog both give false.
     */
    protected boolean confirmDialog(String title, String msg){
        return JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, msg, title, JOptionPane.YES_NO_OPTION);
    }

    public void setMode(CardPanelMode mode) {
        this.mode = mode;
    }
}
