package evrilio.talren.gui.propertypanel;

/**
 * Liste montrée par un onglet des renforcements : ceux du projet ou ceux de la base de données.
 */
public enum ReinforcementPropertyPanelState {
    /** Renforcements du projet. */
    REINFORCEMENT_PROJECT_SELECTED,
    /** Renforcements de la base de données. */
    REINFORCEMENT_DATABASE_SELECTED
}
