package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Profil de cisaillement d'un clou dans une phase, calculé par l'assistant de cisaillement : réglages
 * du calcul, tronçons du clou dans les couches de sol et valeurs de cisaillement le long du clou.
 */
public interface NailShearProfile extends Controllable, XMLExportablePrototype {

    /**
     * Donne la phase du profil.
     * @return la phase
     */
    Stage getStage();

    /**
     * Donne la signature du clou du profil.
     * @return la signature du clou
     */
    ReinforcementSignature getReinforcementSignature();

    /**
     * Donne le clou du profil, retrouvé par sa signature parmi les clous calculés du projet.
     * @return le clou, ou {@code null} s'il n'existe plus
     */
    CompiledNail getNail();

    /**
     * Donne les tronçons du clou dans les couches de sol, de la tête vers la pointe.
     * @return les tronçons
     */
    Sequence<NailSoilInteraction> getNailSoilInteractions();

    /**
     * Donne un tronçon du clou.
     * @param index le rang du tronçon
     * @return le tronçon
     */
    NailSoilInteraction getNailSoilInteraction(int index);

    /**
     * Donne une valeur de cisaillement calculée.
     * @param index le rang de la valeur
     * @return la valeur
     */
    ShearValue getShearValue(int index);

    /**
     * Donne le nombre de valeurs de cisaillement calculées.
     * @return le nombre de valeurs
     */
    int getShearValueCount();

    /**
     * Efface les valeurs de cisaillement calculées.
     * @return {@code true} si des valeurs ont été effacées
     */
    boolean clearShearValues();

    /**
     * Ajoute une valeur de cisaillement calculée.
     * @param shearValue la valeur
     */
    void addShearValue(ShearValue shearValue);

    /**
     * Recalcule les tronçons du clou dans les couches de sol d'après la géométrie courante.
     */
    void synchronizeShear();

    /**
     * Copie ce profil dans une autre phase.
     * @param stage la phase de la copie
     * @return la copie
     */
    NailShearProfile cloneNailShearProfile(Stage stage);

    /**
     * Indique si la plastification du sol est prise en compte.
     * @return {@code true} si elle est prise en compte
     */
    boolean isSoilPlasticizing();

    /**
     * Règle la prise en compte de la plastification du sol.
     * @param soilPlasticizing {@code true} pour la prendre en compte
     */
    void setSoilPlasticizing(boolean soilPlasticizing);

    /**
     * Indique si la plastification du clou est prise en compte.
     * @return {@code true} si elle est prise en compte
     */
    boolean isNailPlasticizing();

    /**
     * Règle la prise en compte de la plastification du clou.
     * @param nailPlasticizing {@code true} pour la prendre en compte
     */
    void setNailPlasticizing(boolean nailPlasticizing);

    /**
     * Donne le nombre d'incréments de chargement.
     * @return le nombre d'incréments
     */
    int getLoadIncrementCount();

    /**
     * Règle le nombre d'incréments de chargement.
     * @param loadIncrementCount le nombre d'incréments
     */
    void setLoadIncrementCount(int loadIncrementCount);

    /**
     * Donne l'incrément d'effort du chargement par efforts ponctuels.
     * @return l'incrément d'effort
     */
    double getInitialLoadStep();

    /**
     * Règle l'incrément d'effort du chargement par efforts ponctuels.
     * @param initialLoadStep l'incrément d'effort
     */
    void setInitialLoadStep(double initialLoadStep);

    /**
     * Donne l'incrément de déplacement du chargement par déplacement libre du sol.
     * @return l'incrément de déplacement
     */
    double getFreeDisplacementStep();

    /**
     * Règle l'incrément de déplacement du chargement par déplacement libre du sol.
     * @param freeDisplacementStep l'incrément de déplacement
     */
    void setFreeDisplacementStep(double freeDisplacementStep);

    /**
     * Donne la longueur maximale d'un élément du clou.
     * @return la longueur maximale d'un élément
     */
    double getMaximalNailStep();

    /**
     * Règle la longueur maximale d'un élément du clou.
     * @param maximalNailStep la longueur maximale d'un élément
     */
    void setMaximalNailStep(double maximalNailStep);

    /**
     * Donne le nombre d'éléments du clou : sa longueur divisée par la longueur maximale d'un élément,
     * arrondie à l'entier supérieur.
     * @return le nombre d'éléments
     */
    int getNailElementCount();
}
