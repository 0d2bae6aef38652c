package evrilio.talren.business;

/**
 * Informations d'un mur propres à une situation, en lecture seule : mode de détermination de la base
 * et, pour une base manuelle, ses deux points (amont puis aval), chaque coordonnée pouvant ne pas être saisie.
 */
public interface ReadOnlyWallInfo {

    /** @return le mode de détermination de la base du mur */
    WallBaseDeterminationType getBaseDeterminationType();

    /** @return vrai si l'abscisse du point amont de la base est saisie */
    boolean isBasePoint1XEntered();

    /** @return vrai si l'ordonnée du point amont de la base est saisie */
    boolean isBasePoint1YEntered();

    /** @return vrai si l'abscisse du point aval de la base est saisie */
    boolean isBasePoint2XEntered();

    /** @return vrai si l'ordonnée du point aval de la base est saisie */
    boolean isBasePoint2YEntered();

    /** @return l'abscisse du point amont de la base (NaN si non saisie) */
    double getBasePoint1X();

    /** @return l'ordonnée du point amont de la base (NaN si non saisie) */
    double getBasePoint1Y();

    /** @return l'abscisse du point aval de la base (NaN si non saisie) */
    double getBasePoint2X();

    /** @return l'ordonnée du point aval de la base (NaN si non saisie) */
    double getBasePoint2Y();
}
