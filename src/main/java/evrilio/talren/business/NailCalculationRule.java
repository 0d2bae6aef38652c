package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * The nail calculation rule.
 */
public enum NailCalculationRule implements XMLExportableEnum<NailCalculationRule> {

    /** TCAL_CIMP */
    TCAL_CIMP {
        @Override
        public String toString() {
            return Resource.getLabel("tcal_cimp");
        }
        @Override
        public String toShortString() {
            return Resource.getLabel("tcal_cimp_court");
        }
    },
    /** TNUL_CCAL */
    TNUL_CCAL {
        @Override
        public String toString() {
            return Resource.getLabel("tnul_ccal");
        }
        @Override
        public String toShortString() {
            return Resource.getLabel("tnul_ccal_court");
        }
    },
    /** TCAL_CCAL */
    TCAL_CCAL {
        @Override
        public String toString() {
            return Resource.getLabel("tcal_ccal");
        }
        @Override
        public String toShortString() {
            return Resource.getLabel("tcal_ccal_court");
        }
    };

    /**
     * Returns this enum value into a 'short string' format.<br>
     *
     * @return This enum value into a 'short string' format
     */
    public abstract String toShortString();

    /**
     * Indique si le cisaillement des clous de cette règle est calculé, par l'assistant de cisaillement.
     *
     * @return {@code true} pour les règles à cisaillement calculé
     */
    public boolean isShearCalculatedWithWizard() {
        // Only TCAL_CIMP has its shear not calculated by the wizard.
        return this != TCAL_CIMP;
    }

    /**
     * Indique si la traction des clous de cette règle est calculée.
     *
     * @return {@code false} pour la règle à traction nulle
     */
    public boolean isTensileCalculated() {
        // Only TNUL_CCAL has no tensile calculation.
        return this != TNUL_CCAL;
    }

///////////////////////////////////////////////////////////////////////////////////////////////
// PRJ persistency
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the nail calculation rule associated to the given PRJ value.<br>
     * Unknown values give {@link #TCAL_CIMP}.<br>
     *
     * @param sResi the PRJ value
     *
     * @return the nail calculation rule associated to the given PRJ value
     */
    public static NailCalculationRule getNailCalculationRuleFromPRJ(int sResi) {
        // Only PRJ codes 1, 2 and 3 are mapped; any other value, including 0 or a negative one,
        // falls back to TCAL_CIMP.
        switch (sResi) {
            case 1:
                return NailCalculationRule.TCAL_CIMP;
            case 2:
                return NailCalculationRule.TNUL_CCAL;
            case 3:
                return NailCalculationRule.TCAL_CCAL;
        }

        // by default
        return NailCalculationRule.TCAL_CIMP;
    }
}
