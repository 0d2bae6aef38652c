package evrilio.talren.business.result;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * Tronçon d'un diagramme de pression des terres calculé le long d'une portée : points haut et bas, valeurs
 * brutes et lissées (pression du sol, pression totale, inclinaison de la pression du sol en degrés) et
 * spirales de rupture étudiées au point haut.
 */
public class Leg {

    /**
     * All fields are final and set once in the constructor. None is checked there, so a null raw
     * or smoothed makes the matching getters throw NullPointerException.
     */
    private final Point2D topPoint;
    private final Point2D bottomPoint;
    private final Values raw;
    private final Values smoothed;
    private final Sequence<FailureSpiral> failureSpirals;
    /**
     * Index into failureSpirals, stored without checking it against the size of that sequence.
     */
    private final int criticalFailureSpiralIndex;

    /**
     * @param topPoint le point haut
     * @param bottomPoint le point bas
     * @param raw les valeurs brutes
     * @param smoothed les valeurs lissées
     * @param failureSpirals les spirales étudiées au point haut
     * @param criticalFailureSpiralIndex le rang de la spirale critique
     */
    public Leg(Point2D topPoint, Point2D bottomPoint, Values raw, Values smoothed, Sequence<FailureSpiral> failureSpirals,
            int criticalFailureSpiralIndex) {
        this.topPoint = topPoint;
        this.bottomPoint = bottomPoint;
        this.raw = raw;
        this.smoothed = smoothed;
        this.failureSpirals = failureSpirals;
        this.criticalFailureSpiralIndex = criticalFailureSpiralIndex;
    }

    /** @return le point haut */
    public Point2D getTopPoint() {
        return topPoint;
    }

    /** @return le point bas */
    public Point2D getBottomPoint() {
        return bottomPoint;
    }

    /** @return la pression du sol brute au point haut */
    public double getTopRawSoilPressure() {
        return raw.topSoilPressure;
    }

    /** @return la pression du sol lissée au point haut */
    public double getTopSmoothedSoilPressure() {
        return smoothed.topSoilPressure;
    }

    /** @return la pression du sol brute au point bas */
    public double getBottomRawSoilPressure() {
        return raw.bottomSoilPressure;
    }

    /** @return la pression du sol lissée au point bas */
    public double getBottomSmoothedSoilPressure() {
        return smoothed.bottomSoilPressure;
    }

    /** @return la pression totale brute au point haut */
    public double getRawTopPressure() {
        return raw.topPressure;
    }

    /** @return la pression totale lissée au point haut */
    public double getSmoothedTopPressure() {
        return smoothed.topPressure;
    }

    /** @return la pression totale brute au point bas */
    public double getRawBottomPressure() {
        return raw.bottomPressure;
    }

    /** @return la pression totale lissée au point bas */
    public double getSmoothedBottomPressure() {
        return smoothed.bottomPressure;
    }

    /** @return l'inclinaison brute de la pression du sol */
    public double getRawSoilInclination() {
        // There is one inclination per leg, in degrees, shared by the top and bottom points;
        // computeResultant converts it with Math.toRadians.
        return raw.soilInclination;
    }

    /** @return l'inclinaison lissée de la pression du sol */
    public double getSmoothedSoilInclination() {
        return smoothed.soilInclination;
    }

    /** @return les spirales étudiées au point haut */
    public Sequence<FailureSpiral> getFailureSpirals() {
        return failureSpirals;
    }

    /** @return le rang de la spirale critique */
    public int getCriticalFailureSpiralIndex() {
        return criticalFailureSpiralIndex;
    }

    /** Valeurs d'un tronçon, brutes ou lissées. */
    public static final class Values {
        private final double topSoilPressure;
        private final double bottomSoilPressure;
        private final double topPressure;
        private final double bottomPressure;
        private final double soilInclination;

        /**
         * @param topSoilPressure la pression du sol au point haut
         * @param bottomSoilPressure la pression du sol au point bas
         * @param topPressure la pression totale au point haut
         * @param bottomPressure la pression totale au point bas
         * @param soilInclination l'inclinaison de la pression du sol (degrés)
         */
        public Values(double topSoilPressure, double bottomSoilPressure, double topPressure, double bottomPressure, double soilInclination) {
            this.topSoilPressure = topSoilPressure;
            this.bottomSoilPressure = bottomSoilPressure;
            this.topPressure = topPressure;
            this.bottomPressure = bottomPressure;
            this.soilInclination = soilInclination;
        }
    }
}
