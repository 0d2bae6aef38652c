package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de remplissage des polygones selon la couche de sol qui leur est affectée.
 */
public enum PaintMode implements XMLExportableEnum<PaintMode> {

    /** Couleur de la couche. */
    COLORS("mode_dessin_couleurs"),

    /** Motif de hachures de la couche. */
    PATTERNS("mode_dessin_motifs"),

    /** Aucun remplissage. */
    NOTHING("mode_dessin_aucun");

    /**
     * Resource key, not display text. toString resolves it, so the label is shown instead of the
     * constant name.
     */
    private final String key;

    PaintMode(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
