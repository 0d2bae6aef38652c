package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Caractère d'une action extérieure vis-à-vis de la stabilité (favorable ou défavorable).
 */
public enum ActionCharacter implements XMLExportableEnum<ActionCharacter> {

    /** Action favorable. */
    FAVORABLE("caractere_favorable"),
    /** Action défavorable. */
    UNFAVORABLE("caractere_defavorable");

    private final String labelKey;

    ActionCharacter(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * The label is looked up on every call, so the text shown follows the resources, not the
     * constant name.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
