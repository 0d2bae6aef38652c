package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Informations sur le sol au contact d'un côté d'un mur, dans une phase donnée. Quand elles n'ont pu être
 * déterminées, {@link #getState()} en donne la raison et les autres valeurs sont sans objet.
 */
public interface WallSoilInfo {

    /** @return l'angle de frottement du sol au contact du mur (degrés) */
    double getSoilFrictionAngle();

    /** @return le point où le terrain rencontre le mur */
    Point2D getSoilTopLevelPoint();

    /** @return l'inclinaison du terrain au contact du mur (degrés, positive quand il monte en s'éloignant du mur) */
    double getSoilTopAngle();

    /** @return vrai si une seule couche de sol est au contact du mur */
    boolean isHomogeneousSoil();

    /** @return l'état de la détermination */
    WallSoilInfoState getState();

    /**
     * Donne le terrain de ce côté du mur, du point de contact avec le mur vers l'extérieur ; par défaut
     * réduit au point de contact.
     * @return les sommets du terrain (vide si rien n'a été déterminé)
     */
    default Sequence<Point2D> getSoilTopEnvelope() {
        // A new list is built on each call. It is empty when getSoilTopLevelPoint returns null,
        // and otherwise holds only that point.
        SmartList<Point2D> envelope = new SmartList<>();
        if (getSoilTopLevelPoint() != null) {
            envelope.add(getSoilTopLevelPoint());
        }
        return envelope;
    }
}
