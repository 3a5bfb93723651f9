/*
 * Builds a card-based wizard. The constructor registers seven cards in a fixed order and adds each
 * to a CardLayout panel under its enum name. Every card is initialized with the main frame, the
 * shared control panel and one shared WizardModel. show() rewinds to the first card in WIZARD
 * mode, and showStandAloneCard jumps to one named card in STANDALONE mode. Both reload the model
 * from the storage services before display. The control panel calls back into previous(), next()
 * and close() to move between cards or return to the main panel.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.gui.AppPanel;
import net.ixrirex.geotagger.gui.menu.DialogUtils;
import net.ixrirex.geotagger.storage.service.ServiceFactoryProvider;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;

public class WizardComponent {
    private static final Logger log = Logger.getLogger(WizardComponent.class);

    private AppPanel appPanel;
    private CardLayout cardLayout;
    private JPanel cardPanel;
    private WizardControlPanel controlPanel;
    private WizardModel model = new WizardModel();
    private JPanel wizardPanel;
    /**
     * LinkedHashMap keeps insertion order, and initCards adds cards in that order, so the order of
     * the puts below is the order that next() and previous() walk through.
     */
    private final Map<WizardCard, BaseCard> wizardCards = new LinkedHashMap<WizardCard, BaseCard>();

    public WizardComponent(AppPanel appPanel) {
        wizardCards.put(WizardCard.ABOUT, new AboutCardPanel());
        wizardCards.put(WizardCard.REGISTER, new RegisterCardPanel());
        wizardCards.put(WizardCard.DIR_SETTINGS, new DirSettingsCardPanel());
        wizardCards.put(WizardCard.COUNTRY, new CountryCardPanel());
        wizardCards.put(WizardCard.LOCATIONS, new LocationListCardPanel());
        wizardCards.put(WizardCard.EVENTS, new EventListCardPanel());
        wizardCards.put(WizardCard.TAGS, new TagCardPanel(appPanel));

        this.appPanel = appPanel;
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        // The control panel and appPanel must both be set before initCards, because addCard passes
        // controlPanel and appPanel.getMainFrame() to each card's initialize.
        controlPanel = new WizardControlPanel(this);
        wizardPanel = new JPanel();
        wizardPanel.add(cardPanel);
        wizardPanel.add(controlPanel);
        initCards();
    }

    public JPanel getWizardPanel() {
        return wizardPanel;
    }

    public void show() {
        // Rewinding first makes every wizard run start at ABOUT, whatever card was shown last.
        cardLayout.first(cardPanel);
        setCardsMode(CardPanelMode.WIZARD);
        initiateModel();
        wizardPanel.setVisible(true);
    }

    private void setCardsMode(CardPanelMode mode) {
        for (BaseCard card : wizardCards.values()) {
            card.setMode(mode);
        }
    }

    public void close() {
        appPanel.showMainPanel();
    }

    /**
     * The current card is told to cancel and the move back happens unconditionally, unlike next().
     */
    void previous() {
        getCurrentCard().cancelAction();
        cardLayout.previous(cardPanel);
    }

    /**
     * A card keeps the user on itself by returning false from processAction; only true advances
     * the layout.
     */
    void next() {
        final boolean cardProceeded = getCurrentCard().processAction();
        if (cardProceeded) {
            cardLayout.next(cardPanel);
        }
    }

    private void initCards() {
        for (Map.Entry<WizardCard, BaseCard> entry : wizardCards.entrySet()) {
            addCard(entry.getValue(), entry.getKey());
        }
    }

    /**
     * With no stored tag directory, the user home path is added to the list given to the model and
     * also saved, so later calls find it in storage. The add relies on listAll returning a
     * modifiable list.
     */
    private void initiateModel() {
        final List<String> tagDirs = ServiceFactoryProvider.getServiceFactory().getTaggedDirService().listAll();
        if (tagDirs.isEmpty()) {
            final String homeDir = SystemUtils.getUserHome().getAbsolutePath();
            tagDirs.add(homeDir);
            ServiceFactoryProvider.getServiceFactory().getTaggedDirService().save(homeDir);
        }
        model.setTagDirectories(tagDirs);

        final User activeUser = ServiceFactoryProvider.getServiceFactory().getUserService().getActiveUser();
        if (activeUser == null) {
            // With no active user the model gets a blank placeholder User and userExists is false.
            // showStandAloneCard checks that flag.
            model.setUser(new User("", "", true, false, false));
            model.setUserExists(false);
        } else {
            model.setUser(activeUser);
            model.setUserExists(true);
        }
    }

    private void addCard(BaseCard card, WizardCard cardName) {
        cardPanel.add(card, cardName.name());
        card.initialize(appPanel.getMainFrame(), controlPanel, model);
    }

    /**
     * CardLayout keeps only the shown card visible, so the first visible child is the current
     * card. The cast holds because only addCard adds children, and each is a BaseCard. Null is
     * returned when nothing is visible.
     */
    private BaseCard getCurrentCard() {
        for (Component component : cardPanel.getComponents()) {
            if (component.isVisible()) {
                return (BaseCard) component;
            }
        }
        return null;
    }

    /**
     * Returns false after an error dialog, without switching cards, when the model has no existing
     * user. Mode and model are still updated before that check.
     */
    public boolean showStandAloneCard(WizardCard cardName) {
        setCardsMode(CardPanelMode.STANDALONE);
        initiateModel();
        if (!model.isUserExists()) {
            DialogUtils.showErrorDialog(null, "Please, set user credentials in settings!");
            return false;
        }

        cardLayout.show(cardPanel, cardName.name());
        wizardPanel.setVisible(true);

        return true;
    }
}
