package net.ixrirex.geotagger.gui.wizard;

/**
 * Define card panel operation mode. Panel can be shown in the wizard flow mode where
 * three main wizard controls is used. Another mode is standalone, single card showing
 *
 */
public enum CardPanelMode {
    /**
     * STANDALONE shows only Done; WIZARD uses Back/Forward/Cancel.
     */
    STANDALONE, WIZARD
}
