package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type des surfaces de rupture recherchées par une situation (méthodes des tranches).
 */
public enum FailureSurfaceType implements XMLExportableEnum<FailureSurfaceType> {

    /** Cercles recherchés automatiquement sur l'enveloppe. */
    AUTOMATIC_CIRCULAR_SURFACE("surface_circulaire_automatique"),

    /** Cercles dont les centres forment une grille saisie. */
    MANUAL_CIRCULAR_SURFACE("surface_circulaire_manuelle"),

    /** Surface polygonale saisie point par point. */
    POLYGONAL_SURFACE("surface_polygonale");

    /**
     * This is the Resource key of the label shown to the user.
     */
    private final String key;

    FailureSurfaceType(String key) {
        this.key = key;
    }

    /**
     * Indique si les surfaces sont des cercles.
     * @return vrai pour les deux types circulaires
     */
    public boolean isCircular() {
        // Any constant other than POLYGONAL_SURFACE counts as circular, including constants added
        // later.
        return this != POLYGONAL_SURFACE;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
