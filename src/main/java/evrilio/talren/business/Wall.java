package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;

/**
 * Mur de soutènement modifiable d'un projet ; chaque modification marque le projet modifié.
 */
public interface Wall extends ReadOnlyWall, XMLExportablePrototype {

    /** @param name le nom du mur */
    void setName(String name);

    /** @param wallType le type du mur */
    void setWallType(WallType wallType);

    /**
     * @param x l'abscisse du point de référence
     * @param y l'ordonnée du point de référence
     */
    void setReferencePoint(double x, double y);

    /**
     * Modifie une dimension du mur.
     * @param dimension la dimension
     * @param value la valeur
     */
    void setDimension(WallDimension dimension, double value);

    /**
     * Ajoute un bloc au sommet d'un mur cellulaire.
     * @param width la largeur du bloc
     * @param height la hauteur du bloc
     * @param previousBlockOffset le décalage par rapport au bloc inférieur
     */
    void addBlock(double width, double height, double previousBlockOffset);

    /** @param index le rang du bloc à retirer */
    void removeBlock(int index);

    /** Dimensions d'un mur, lues par les accesseurs de {@link ReadOnlyWall}. */
    enum WallDimension {
        VEIL_HEIGHT, COVER_HEIGHT, UPSTREAM_VEIL_BATTER, DOWNSTREAM_VEIL_BATTER, FOOTER_HEIGHT, HEEL_WIDTH,
        TOTAL_BASE_WIDTH, SKATE_WIDTH, SPADE_HEIGHT, SPADE_HORIZONTAL_OFFSET, UPPER_SPADE_WIDTH, LOWER_SPADE_WIDTH,
        BASE_SLOPE
    }
}
