/*
 * Hosts the application's three views in a vertical BoxLayout: the main panel, the wizard panel
 * and the completion panel. They are switched by visibility so that one is shown at a time, with
 * each show method hiding the other two. The completion panel is rebuilt for every result.
 */
package net.ixrirex.geotagger.gui;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

import net.ixrirex.geotagger.gui.model.TagResult;
import net.ixrirex.geotagger.gui.wizard.WizardCard;
import net.ixrirex.geotagger.gui.wizard.WizardComponent;

public class AppPanel extends JPanel {
    private final JFrame mainFrame;
    private final JPanel mainPanel;
    private final WizardComponent wizard;
    private JPanel completePanel;

    public AppPanel(JFrame mainFrame) {
        this.mainFrame = mainFrame;
        mainPanel = MainPanelBuilder.buildMainPanel(this);
        completePanel = new JPanel();
        wizard = new WizardComponent(this);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(mainPanel);
        add(wizard.getWizardPanel());
        add(completePanel);

        // All three children start out visible in Swing, so the main view has to be selected
        // explicitly at the end of construction.
        showMainPanel();
    }

    public void showMainPanel() {
        wizard.getWizardPanel().setVisible(false);
        completePanel.setVisible(false);
        mainPanel.setVisible(true);
    }

    public void showWizard() {
        mainPanel.setVisible(false);
        completePanel.setVisible(false);
        // The wizard panel's visibility is left to WizardComponent.show.
        wizard.show();
    }

    public void showCompletePanel(TagResult result) {
        mainPanel.setVisible(false);
        wizard.getWizardPanel().setVisible(false);
        // The old panel is removed and a newly built one is added at the end of the stack. A new
        // JPanel is visible by default, and revalidate makes the layout pick up the changed
        // children.
        remove(completePanel);
        completePanel = CompleteTaggingPanelBuilder.buildCompletePanel(this, result);
        add(completePanel);
        revalidate();
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public void showLocationsPanel() {
        // If the wizard refuses the card, the current view stays as it is.
        if (!wizard.showStandAloneCard(WizardCard.LOCATIONS)) {
            return;
        }
        wizard.getWizardPanel().setVisible(true);
        completePanel.setVisible(false);
        mainPanel.setVisible(false);
    }

    public void showEventPanel() {
        if (!wizard.showStandAloneCard(WizardCard.EVENTS)) {
            return;
        }
        wizard.getWizardPanel().setVisible(true);
        completePanel.setVisible(false);
        mainPanel.setVisible(false);
    }
}
