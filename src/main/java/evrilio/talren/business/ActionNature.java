package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Nature d'une action extérieure (permanente ou variable), qui fixe ses coefficients de combinaison.
 */
public enum ActionNature implements XMLExportableEnum<ActionNature> {

    /** Action permanente. */
    PERMANENT("nature_permanente"),
    /** Action variable. */
    VARIABLE("nature_variable");

    private final String labelKey;

    ActionNature(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Resolved through Resource on each call, so the displayed text is localised rather than
     * PERMANENT or VARIABLE.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
