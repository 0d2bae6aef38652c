package evrilio.talren.business;

import java.awt.Color;

/**
 * Couche de sol vue en lecture : caractéristiques mécaniques et hydrauliques utilisées par le calcul,
 * et rendu (couleur, motif).
 */
public interface ReadOnlySoilLayer extends Designable {

    /**
     * Donne le projet auquel appartient la couche.
     * @return projet
     */
    Project getProject();

    /**
     * Donne la couleur de remplissage des polygones de la couche.
     * @return couleur
     */
    Color getColor();

    /**
     * Donne le motif de hachures des polygones de la couche.
     * @return motif
     */
    Pattern getPattern();

    /**
     * Donne le poids volumique γ du sol.
     * @return poids volumique
     */
    double getVolumicWeight();

    /**
     * Donne la cohésion c du sol.
     * @return cohésion
     */
    double getCohesion();

    /**
     * Donne l'angle de frottement φ du sol, en degrés.
     * @return angle de frottement
     */
    double getFrictionAngle();

    /**
     * Indique si la cohésion est anisotrope (donnée selon l'inclinaison de la surface de rupture).
     * @return vrai en cas d'anisotropie
     */
    boolean isAnisotropy();

    /**
     * Donne le nombre de valeurs d'anisotropie.
     * @return nombre de valeurs
     */
    int getAnisotropyValueCount();

    /**
     * Donne une valeur d'anisotropie.
     * @param index rang de la valeur
     * @return valeur d'anisotropie
     */
    AnisotropyValue getAnisotropyValue(int index);

    /**
     * Indique si la résistance du sol suit la courbe intrinsèque non linéaire au lieu de c et φ.
     * @return vrai si la courbe intrinsèque est utilisée
     */
    boolean isIntrinsicCurve();

    /**
     * Donne les points de la courbe intrinsèque, par contrainte normale croissante.
     * @return points de la courbe
     */
    IntrinsicCurveValue[] getIntrinsicCurveValues();

    /**
     * Donne le nombre de points de la courbe intrinsèque.
     * @return nombre de points
     */
    int getIntrinsicCurveValueCount();

    /**
     * Donne un point de la courbe intrinsèque.
     * @param index rang du point
     * @return point de la courbe
     */
    IntrinsicCurveValue getIntrinsicCurveValue(int index);

    /**
     * Donne le module de réaction horizontal Ks.B du sol (cisaillement des clous).
     * @return module horizontal
     */
    double getHorizontalModule();

    /**
     * Indique si les paramètres d'interaction sol-clou sont imposés par la couche.
     * @return vrai si les paramètres sont forcés
     */
    boolean isNailParametersForced();

    /**
     * Donne la perméabilité horizontale du sol (calcul d'écoulement).
     * @return perméabilité selon x
     */
    double getXPermeability();

    /**
     * Donne la perméabilité verticale du sol (calcul d'écoulement).
     * @return perméabilité selon y
     */
    double getYPermeability();
}
