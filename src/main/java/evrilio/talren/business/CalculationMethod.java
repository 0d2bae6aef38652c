package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Méthode de calcul de la stabilité d'une situation.
 */
public enum CalculationMethod implements XMLExportableEnum<CalculationMethod> {

    /** Méthode des tranches de Fellenius. */
    FELLENIUS("methode_fellenius"),

    /** Méthode des tranches de Bishop simplifiée. */
    BISHOP("methode_bishop"),

    /** Méthode des tranches des perturbations. */
    PERTURBATIONS("methode_perturbations"),

    /** Calcul à la rupture (spirales logarithmiques). */
    YIELD_DESIGN("methode_calcul_rupture");

    /**
     * Resource key, resolved on every toString call.
     */
    private final String key;

    CalculationMethod(String key) {
        this.key = key;
    }

    /**
     * Indique si la méthode est le calcul à la rupture.
     * @return vrai pour {@link #YIELD_DESIGN}
     */
    public boolean isYieldDesign() {
        return this == YIELD_DESIGN;
    }

    /**
     * Indique si la méthode découpe la surface de rupture en tranches.
     * @return vrai pour toute méthode autre que le calcul à la rupture
     */
    public boolean isSliceMethod() {
        // Defined as the negation of isYieldDesign, so any constant added later counts as a slice
        // method unless it is YIELD_DESIGN.
        return !isYieldDesign();
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
