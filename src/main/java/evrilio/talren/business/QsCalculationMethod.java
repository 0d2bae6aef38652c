package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Méthode de calcul du frottement latéral unitaire qs des clous et tirants du projet.
 */
public enum QsCalculationMethod implements XMLExportableEnum<QsCalculationMethod> {

    /** Formule historique (abaques Clouterre). */
    HISTORICAL_FORMULA("qs_formule_historique"),
    /** Formule de la norme NF P 94-270. */
    STANDARD_FORMULA("qs_formule_norme");

    private final String labelKey;

    QsCalculationMethod(String labelKey) {
        this.labelKey = labelKey;
    }

    @Override
    public String toString() {
        // The label is looked up from its key on each call. The displayed text is not the constant
        // name.
        return Resource.getLabel(labelKey);
    }
}
