package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Algorithme de division des intervalles d'entrée et de sortie des spirales, appliqué par le noyau.
 */
public enum IntervalDivisionAlgorithm implements XMLExportableEnum<IntervalDivisionAlgorithm> {

    /** Algorithme historique. */
    HISTORICAL_ALGORITHM("division_intervalles_historique"),

    /** Algorithme de Simon. */
    SIMON_ALGORITHM("division_intervalles_simon");

    /**
     * Resource key looked up on each toString call. The label is for display and does not identify
     * the constant.
     */
    private final String key;

    IntervalDivisionAlgorithm(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
