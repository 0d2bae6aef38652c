package evrilio.talren.gui;

/**
 * Étendue d'une mise à jour de la fenêtre principale ({@link MainFrame#updateAll(UpdateType)}).
 */
public enum UpdateType
{
    /** Tout est mis à jour, sans changer le zoom du panneau dessin. */
    ALL,
    /** Tout est mis à jour et le panneau dessin est recadré sur le projet. */
    ALL_WITH_ZOOM,
    /** Seul le panneau dessin est redessiné. */
    JUST_GRAPHICS
}
