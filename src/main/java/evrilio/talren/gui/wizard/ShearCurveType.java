package evrilio.talren.gui.wizard;

/**
 * Courbe tracée dans le diagramme de cisaillement d'un clou : partie externe, partie interne,
 * minimum des deux, ou clou entier (chargement par déplacement libre du sol).
 */
public enum ShearCurveType {

    /** Cisaillement mobilisé par la partie externe du clou. */
    EXTERNAL,
    /** Cisaillement mobilisé par la partie interne du clou. */
    INTERNAL,
    /** Minimum des cisaillements externe et interne. */
    MINIMAL,
    /** Cisaillement du clou entier. */
    WHOLE
}
