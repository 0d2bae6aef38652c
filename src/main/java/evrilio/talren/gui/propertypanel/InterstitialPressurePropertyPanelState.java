package evrilio.talren.gui.propertypanel;

/**
 * État du tableau des points d'un profil de pressions interstitielles, qui dit quels boutons sont actifs.
 */
public enum InterstitialPressurePropertyPanelState {
    /** Aucun point. */
    LIST_EMPTY,
    /** Des points, aucun choisi. */
    LIST_NOT_SELECTED,
    /** Un point choisi. */
    LIST_SELECTED
}
