package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Loi de réaction frontale sol-clou d'une couche de sol dans une phase, utilisée par l'assistant de
 * cisaillement des clous (voir {@link NailSoilInteractionLawType}).
 */
public interface NailSoilInteractionSoilLayerDefinition extends Controllable, XMLExportablePrototype {

    /**
     * Donne la couche de sol.
     * @return la couche
     */
    SoilLayer getSoilLayer();

    /**
     * Donne le mode de définition de la loi.
     * @return le mode de définition
     */
    NailSoilInteractionLawType getLawType();

    /**
     * Donne le module pressiométrique Em (loi pressiométrique).
     * @return le module Em
     */
    double getEm();

    /**
     * Donne la pression de fluage pf (loi pressiométrique).
     * @return la pression pf
     */
    double getPf();

    /**
     * Donne le coefficient rhéologique α (loi pressiométrique).
     * @return le coefficient α
     */
    double getAlpha();

    /**
     * Donne la résistance de pointe qc (loi au pénétromètre).
     * @return la résistance qc
     */
    double getQc();

    /**
     * Donne la nature du sol (loi au pénétromètre).
     * @return la nature du sol
     */
    NailSoilInteractionSoilType getSoilType();

    /**
     * Donne le module de réaction Ks.B (loi saisie).
     * @return le module Ks.B
     */
    double getHorizontalModulus();

    /**
     * Donne la pression maximale (loi saisie).
     * @return la pression maximale
     */
    double getMaximalPressure();

    /** @param lawType le mode de définition de la loi */
    void setLawType(NailSoilInteractionLawType lawType);

    /** @param em le module pressiométrique Em */
    void setEm(double em);

    /** @param pf la pression de fluage pf */
    void setPf(double pf);

    /** @param alpha le coefficient rhéologique α */
    void setAlpha(double alpha);

    /** @param qc la résistance de pointe qc */
    void setQc(double qc);

    /** @param soilType la nature du sol */
    void setSoilType(NailSoilInteractionSoilType soilType);

    /** @param horizontalModulus le module de réaction Ks.B */
    void setHorizontalModulus(double horizontalModulus);

    /** @param maximalPressure la pression maximale */
    void setMaximalPressure(double maximalPressure);

    /**
     * Copie cette loi dans une autre phase.
     * @param stage la phase de la copie
     * @return la copie
     */
    NailSoilInteractionSoilLayerDefinition cloneNailSoilInteractionSoilLayerDefinition(Stage stage);
}
