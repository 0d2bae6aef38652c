package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * Mur de soutènement en lecture seule : type, point de référence (coin inférieur avant, sans bêche)
 * et dimensions, dans les unités du projet (angles en degrés).
 */
public interface ReadOnlyWall extends Designable {

    /** @return le type du mur */
    WallType getWallType();

    /** @return le point de référence du mur */
    Point2D getReferencePoint();

    /** @return la hauteur du voile */
    double getVeilHeight();

    /** @return la hauteur du couronnement */
    double getCoverHeight();

    /** @return le fruit du parement amont (degrés) */
    double getUpstreamVeilBatter();

    /** @return le fruit du parement aval (degrés) */
    double getDownstreamVeilBatter();

    /** @return la hauteur de la semelle */
    double getFooterHeight();

    /** @return la largeur du talon */
    double getHeelWidth();

    /** @return la largeur totale de la base */
    double getTotalBaseWidth();

    /** @return la largeur du patin */
    double getSkateWidth();

    /** @return la hauteur de la bêche (0 sans bêche) */
    double getSpadeHeight();

    /** @return la position horizontale de l'axe de la bêche depuis le point de référence */
    double getSpadeHorizontalOffset();

    /** @return la largeur supérieure de la bêche */
    double getUpperSpadeWidth();

    /** @return la largeur inférieure de la bêche */
    double getLowerSpadeWidth();

    /** @return l'inclinaison de la base des murs cellulaires (degrés) */
    double getBaseSlope();

    /** @return les blocs d'un mur cellulaire, du bas vers le haut */
    Sequence<? extends ReadOnlyBlock> getBlocks();

    /**
     * @param index le rang du bloc (0 en bas)
     * @return le bloc
     */
    ReadOnlyBlock getBlock(int index);

    /** @return le nombre de blocs */
    int getBlockCount();
}
