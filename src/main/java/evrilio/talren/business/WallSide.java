package evrilio.talren.business;

/**
 * Côté du mur : amont (terres retenues, poussée) ou aval (butée).
 */
public enum WallSide {
    /**
     * On the upstream side the soil builder reads manual base point 1, on the downstream side base
     * point 2.
     */
    UPSTREAM,
    DOWNSTREAM;
}
