package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Couche de sol modifiable. Chaque modification marque le projet comme modifié.
 */
public interface SoilLayer extends ReadOnlySoilLayer, Controllable, XMLExportablePrototype {

    /**
     * Change le motif de la couche.
     * @param pattern nouveau motif
     */
    void setPattern(Pattern pattern);

    /**
     * Change le poids volumique γ.
     * @param volumicWeight nouveau poids volumique
     */
    void setVolumicWeight(double volumicWeight);

    /**
     * Change la cohésion c.
     * @param cohesion nouvelle cohésion
     */
    void setCohesion(double cohesion);

    /**
     * Change l'angle de frottement φ.
     * @param frictionAngle nouvel angle, en degrés
     */
    void setFrictionAngle(double frictionAngle);

    /**
     * Active ou non l'anisotropie de cohésion.
     * @param anisotropy vrai pour l'anisotropie
     */
    void setAnisotropy(boolean anisotropy);

    /**
     * Ajoute une valeur d'anisotropie.
     * @param angle inclinaison de la surface, en degrés
     * @param cohesion cohésion dans cette direction
     */
    void addAnisotropyValue(double angle, double cohesion);

    /**
     * Remplace toutes les valeurs d'anisotropie.
     * @param anisotropyValues les nouvelles valeurs, dans l'ordre
     */
    void setAnisotropyValues(Sequence<AnisotropyValue> anisotropyValues);

    /**
     * Active ou non la courbe intrinsèque non linéaire.
     * @param intrinsicCurve vrai pour utiliser la courbe
     */
    void setIntrinsicCurve(boolean intrinsicCurve);

    /**
     * Ajoute un point en bout de courbe intrinsèque, au-delà du dernier point, sur la droite de
     * Mohr-Coulomb de la couche.
     */
    void addIntrinsicCurveValue();

    /**
     * Retire un point de la courbe intrinsèque.
     * @param index rang du point
     */
    void removeIntrinsicCurveValue(int index);

    /**
     * Change le module de réaction horizontal Ks.B.
     * @param horizontalModule nouveau module
     */
    void setHorizontalModule(double horizontalModule);

    /**
     * Impose ou non les paramètres d'interaction sol-clou de la couche.
     * @param nailParametersForced vrai pour les imposer
     */
    void setNailParametersForced(boolean nailParametersForced);

    /**
     * Change la perméabilité horizontale.
     * @param xPermeability nouvelle perméabilité selon x
     */
    void setXPermeability(double xPermeability);

    /**
     * Change la perméabilité verticale.
     * @param yPermeability nouvelle perméabilité selon y
     */
    void setYPermeability(double yPermeability);
}
