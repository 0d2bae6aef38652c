package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de définition de la loi de réaction frontale sol-clou d'une couche : loi élasto-plastique de
 * raideur kf (pression par unité de déplacement) et de palier p (pression), donnée directement ou tirée
 * d'un essai pressiométrique ou au pénétromètre statique.
 */
public enum NailSoilInteractionLawType implements XMLExportableEnum<NailSoilInteractionLawType> {

    /** Module Ks.B et pression maximale saisis. */
    CUSTOMIZED("loi_personnalisee"),
    /** Loi tirée d'un essai pressiométrique (Em, pf, α). */
    PMT("pmt"),
    /** Loi tirée d'un essai au pénétromètre statique (qc, nature du sol). */
    CPT("cpt");

    /** Diamètre de référence B0 de la formule de Ménard (m). */
    private static final double B0 = 0.6;

    private final String labelKey;

    NailSoilInteractionLawType(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Raideur de la loi saisie : kf = Ks.B / B.
     * @param b le diamètre équivalent B du clou
     * @param ksb le module de réaction Ks.B
     * @return la raideur kf
     */
    public static double customizedKf(double b, double ksb) {
        // There is no guard on b, so b must be positive. A zero diameter gives an infinite or NaN
        // stiffness.
        return ksb / b;
    }

    /**
     * Palier de la loi saisie.
     * @param pMax la pression maximale saisie
     * @return le palier p
     */
    public static double customizedP(double pMax) {
        return pMax;
    }

    /**
     * Raideur pressiométrique : Ks.B = 18 Em ρ / (4 (2,65 ρ)^α + 3 α ρ), ρ = max(B/B0, 1), puis kf = Ks.B / B.
     * @param b le diamètre équivalent B du clou
     * @param em le module pressiométrique Em
     * @param pf la pression de fluage pf
     * @param alpha le coefficient rhéologique α
     * @return la raideur kf
     */
    public static double pmtKf(double b, double em, double pf, double alpha) {
        // Diameters below B0 count as B0, so rho never drops below 1. For example, b = 0.3 gives
        // rho = 1 and b = 1.2 gives rho = 2.
        double rho = Math.max(b / B0, 1.0);
        // Example with rho = 1 and alpha = 0.5: 4 * 2.65^0.5 ≈ 6.51, plus 1.5 gives 8.01, so Ks.B
        // ≈ 2.25 Em before the division by b. The value of pf has no effect here.
        return em * 18.0 * rho / (4.0 * Math.pow(2.65 * rho, alpha) + 3.0 * alpha * rho) / b;
    }

    /**
     * Palier pressiométrique : la pression de fluage.
     * @param b le diamètre équivalent B du clou
     * @param em le module pressiométrique Em
     * @param pf la pression de fluage pf
     * @param alpha le coefficient rhéologique α
     * @return le palier p
     */
    public static double pmtP(double b, double em, double pf, double alpha) {
        // Only pf is used; b, em and alpha have no effect on the plateau.
        return pf;
    }

    /**
     * Raideur au pénétromètre : Ks.B = βk qc, puis kf = Ks.B / B.
     * @param b le diamètre équivalent B du clou
     * @param qc la résistance de pointe qc
     * @param soilType la nature du sol
     * @return la raideur kf
     */
    public static double cptKf(double b, double qc, NailSoilInteractionSoilType soilType) {
        // Beta k already combines the soil correlations into one factor of qc. The division by b
        // needs a positive diameter, as in the other laws.
        return soilType.getBetaK() * qc / b;
    }

    /**
     * Palier au pénétromètre : pf = βp qc.
     * @param b le diamètre équivalent B du clou
     * @param qc la résistance de pointe qc
     * @param soilType la nature du sol
     * @return le palier p
     */
    public static double cptP(double b, double qc, NailSoilInteractionSoilType soilType) {
        // Unlike the stiffness, the plateau does not depend on b.
        return soilType.getBetaP() * qc;
    }

    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
