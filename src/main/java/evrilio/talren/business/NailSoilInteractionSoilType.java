package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Nature du sol traversé par un clou, qui relie la résistance de pointe qc d'un essai au pénétromètre
 * statique aux paramètres pressiométriques (corrélations usuelles qc/pl, Em/pl et coefficient
 * rhéologique α), d'où la loi de réaction frontale du clou.
 */
public enum NailSoilInteractionSoilType implements XMLExportableEnum<NailSoilInteractionSoilType> {

    /** Argile. */
    CLAY("sol_argile", 3.0, 12.0, 2.0 / 3.0),
    /** Limon. */
    SILT("sol_limon", 4.0, 12.0, 1.0 / 2.0),
    /** Sable. */
    SAND("sol_sable", 6.0, 8.0, 1.0 / 3.0),
    /** Grave. */
    GRAVEL("sol_grave", 8.0, 7.0, 1.0 / 4.0);

    private final String labelKey;
    private final double qcOverPl;
    private final double emOverPl;
    private final double alpha;

    NailSoilInteractionSoilType(String labelKey, double qcOverPl, double emOverPl, double alpha) {
        this.labelKey = labelKey;
        this.qcOverPl = qcOverPl;
        this.emOverPl = emOverPl;
        this.alpha = alpha;
    }

    /**
     * Donne le rapport βk = Ks.B / qc : module de Ménard (diamètre inférieur à 0,60 m) exprimé avec
     * Em = (Em/pl) / (qc/pl) . qc.
     * @return le rapport entre le module de réaction Ks.B et qc
     */
    public double getBetaK() {
        // Ménard formula with rho = 1. Example for sand: 4 * 2.65^(1/3) ≈ 5.54, plus 1 gives 6.54,
        // and 18 * 8 / 6 / 6.54 ≈ 3.67.
        return 18.0 * emOverPl / qcOverPl / (4.0 * Math.pow(2.65, alpha) + 3.0 * alpha);
    }

    /**
     * Donne le rapport βp = pf / qc, la pression de fluage étant prise à pl / 1,6.
     * @return le rapport entre la pression de palier et qc
     */
    double getBetaP() {
        // Example for clay: 1 / (1.6 * 3) ≈ 0.208, so pf ≈ 0.21 qc.
        return 1.0 / (1.6 * qcOverPl);
    }

    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
