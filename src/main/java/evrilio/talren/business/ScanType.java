package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Balayage de l'angle au centre des spirales logarithmiques (et de l'angle du plan fictif de poussée).
 */
public enum ScanType implements XMLExportableEnum<ScanType> {

    /** Une seule spirale, d'angle au centre imposé. */
    SINGLE_SPIRAL("balayage_spirale_unique", 0.0),

    /** Balayage par pas de 10°. */
    BY_STEPS_OF_10_DEGREES("balayage_pas_10_degres", 10.0),

    /** Balayage par pas de 5°. */
    BY_STEPS_OF_5_DEGREES("balayage_pas_5_degres", 5.0),

    /** Balayage par pas de 2,5°. */
    BY_STEPS_OF_2_5_DEGREES("balayage_pas_2_5_degres", 2.5);

    /** Angle balayé, en degrés. */
    private static final double SCANNED_ANGLE = 180.0;

    /**
     * Resource label key shown by toString.
     */
    private final String key;

    /** Pas du balayage en degrés, nul pour une spirale unique. */
    private final double step;

    ScanType(String key, double step) {
        this.key = key;
        this.step = step;
    }

    /**
     * Donne le nombre de cycles de calcul du balayage : un par angle examiné sur un demi-tour.
     * @return 1 pour une spirale unique, sinon le nombre de pas dans 180° plus un
     */
    public int getCalculationCycleCount() {
        // Both ends of the half turn are examined: step 10 gives 180 / 10 + 1 = 19 cycles, 5 gives
        // 37 and 2.5 gives 73. Rounding absorbs floating error in the division.
        return step == 0.0 ? 1 : (int) Math.round(SCANNED_ANGLE / step) + 1;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
