package evrilio.talren.gui.propertypanel;

/**
 * Demande de changement du volet de propriétés de la fenêtre principale : elle dit s'il faut remplacer le volet
 * affiché, par quel volet, et sinon comment adapter le volet affiché.
 */
public interface PropertyPanelChangeAction {

    /**
     * @param currentPropertyPanel volet affiché
     * @return vrai s'il faut le remplacer par {@link #getNewPropertyPanelToSet()}
     */
    boolean shouldChangePropertyPanel(PropertyPanel currentPropertyPanel);

    /** @return le volet à afficher */
    PropertyPanel getNewPropertyPanelToSet();

    /**
     * Adapte le volet affiché quand il n'est pas remplacé.
     *
     * @param currentPropertyPanel volet affiché
     */
    void doActionOnCurrentPropertyPanel(PropertyPanel currentPropertyPanel);
}
