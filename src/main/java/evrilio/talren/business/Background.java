package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Figure de fond d'un projet (plan, photo...), dessinée sous la géométrie pour aider la saisie.
 */
public interface Background extends Paintable, XMLExportablePrototype {

    /**
     * Indique si le fond est affiché.
     * @return vrai si le fond est affiché
     */
    boolean isEnabled();

    /**
     * Affiche ou masque le fond.
     * @param enabled vrai pour l'afficher
     */
    void setEnabled(boolean enabled);
}
