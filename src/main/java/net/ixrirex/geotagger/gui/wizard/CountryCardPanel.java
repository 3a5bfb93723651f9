/*
 * A wizard card lets the user pick a default country from a combo box. Each time the card is
 * shown, it fills the box from the remote country service if the box is still empty. It then
 * selects the country stored on the remote user, or "US" when none is stored. Both moving on and
 * cancelling send the selected country's ISO2 code to the remote user service through
 * updateUserCountry.
 */
package net.ixrirex.geotagger.gui.wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.ixrirex.geotagger.bean.User;
import net.ixrirex.geotagger.remote.RemoteServiceProvider;
import net.ixrirex.geotagger.remote.bean.RestCountry;
import net.ixrirex.geotagger.remote.bean.RestUser;

import org.apache.log4j.Logger;

public class CountryCardPanel extends BaseCard {

    private static final Logger log = Logger.getLogger(CountryCardPanel.class);

    /**
     * Fallback ISO2 code, compared case-insensitively, used when the remote user has no country
     * set.
     */
    private static final String DEFAULT_COUNTRY_CODE = "US";

    private JComboBox countryBox;

    public CountryCardPanel() {

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                initiateControls();
                // The remote list is fetched only while the model is empty, so later showings
                // reuse the loaded countries and only redo the selection.
                if (countryBox.getModel().getSize() == 0) {
                    final DefaultComboBoxModel listModel = new DefaultComboBoxModel();
                    final List<RestCountry> countries = RemoteServiceProvider.getCountryService()
                        .listAll(model.getUser());
                    for (RestCountry country : countries) {
                        listModel.addElement(country);
                    }
                    countryBox.setModel(listModel);
                }
                resetSelectedCountry();
            }
        });

        countryBox = new JComboBox();
        countryBox.setModel(new DefaultComboBoxModel());
        countryBox.setAlignmentX(Component.LEFT_ALIGNMENT);
        countryBox.setMaximumSize(new Dimension(400, 30));
        countryBox.setRenderer(new CountryCellRenderer());

        final JPanel centerPanel = createCenterPanel();
        centerPanel.add(new JLabel("In order to properly tag holidays, please indicate your default country."));
        centerPanel.add(Box.createRigidArea(new Dimension(100, 20)));
        centerPanel.add(countryBox);
        add(centerPanel);

    }

    /**
     * Always returns true, so this card never blocks the wizard from advancing.
     */
    @Override
    public boolean processAction() {
        updateUserCountry();
        return true;
    }

    @Override
    public void cancelAction() {
        updateUserCountry();
    }

    private void resetSelectedCountry() {
        final User user = model.getUser();

        // The remote user is fetched on every showing. Its country code, which may be null,
        // overwrites the local user's code before the fallback is applied.
        final RestUser remoteUser = RemoteServiceProvider.getUserService().getUser(user.getEmail(), user.getPassword());
        user.setCountryCode(remoteUser.getCountryIso2());

        String selectedCode = remoteUser.getCountryIso2();
        if (selectedCode == null) {
            selectedCode = DEFAULT_COUNTRY_CODE;
        }
        final ComboBoxModel comboBoxModel = countryBox.getModel();
        // Linear scan of the model. If no country matches, the current selection is left as it is.
        for (int i = 0; i < comboBoxModel.getSize(); i++) {
            final RestCountry country = (RestCountry)comboBoxModel.getElementAt(i);
            if (selectedCode.equalsIgnoreCase(country.getIso2())) {
                comboBoxModel.setSelectedItem(country);
                break;
            }
        }
    }

    private void updateUserCountry() {
        final RestCountry country = (RestCountry)countryBox.getModel().getSelectedItem();
        // Nothing is selected when, for example, the country list came back empty. In that case no
        // remote update is sent.
        if (null == country) {
            return;
        }
        log.info("Selected country: " + country);
        final User user = model.getUser();
        RemoteServiceProvider.getUserService().updateUser(user.getEmail(), user.getPassword(), country.getIso2());
    }

    /**
     * Shows each country's name rather than its toString. A null value keeps whatever text the
     * default renderer set.
     */
    private class CountryCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(final JList list,
                                                      final Object value,
                                                      final int index,
                                                      final boolean isSelected,
                                                      final boolean cellHasFocus) {

            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value == null) {
                return this;
            }
            setText(((RestCountry)value).getName());
            return this;
        }
    }
}
