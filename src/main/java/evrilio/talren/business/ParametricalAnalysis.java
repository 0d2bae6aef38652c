package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Analyse paramétrique menée par une situation.
 */
public enum ParametricalAnalysis implements XMLExportableEnum<ParametricalAnalysis> {

    /** Aucune analyse. */
    NONE("analyse_parametrique_aucune"),

    /** Analyse de variabilité des paramètres variables. */
    VARIABILITY("analyse_parametrique_variabilite"),

    /** Calcul d'un diagramme de poussée ou de butée. */
    EARTH_PRESSURE("analyse_parametrique_poussee");

    /**
     * Resource key for the displayed name. toString looks it up through Resource rather than
     * returning the constant name.
     */
    private final String key;

    ParametricalAnalysis(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
