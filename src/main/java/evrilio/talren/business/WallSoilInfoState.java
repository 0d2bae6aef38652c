package evrilio.talren.business;

/**
 * État de la détermination des informations de sol au contact d'un mur ; toute autre valeur que COMPLETED donne la raison de l'échec.
 */
public enum WallSoilInfoState {
    /**
     * Only in this state are the other values of WallSoilInfo meaningful.
     */
    COMPLETED,
    WALL_POLYGON_NOT_FOUND,
    INVALID_ENVELOPE,
    MIN_WALL_ENVELOPE_INDEX_UNDETERMINED,
    UPSTREAM_POLYGON_NOT_FOUND;
}
