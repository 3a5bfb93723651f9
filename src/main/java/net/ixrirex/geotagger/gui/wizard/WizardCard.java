/*
 * Identifies each step of the wizard, from ABOUT first to TAGS last in declaration order.
 */
package net.ixrirex.geotagger.gui.wizard;

/**
 * Wizard step panels.
 */
public enum WizardCard {
    ABOUT,
    REGISTER,
    DIR_SETTINGS,
    COUNTRY,
    LOCATIONS,
    EVENTS,
    TAGS
}
