package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;

/**
 * Spirale logarithmique de rupture (calcul à la rupture) : pôle, angle au centre, moment moteur, précision
 * sur le rayon et points de construction, du point d'entrée au point de sortie.
 */
public class FailureSpiral extends FailureSurface {

    private final ImmutablePoint pole;
    private final double centerAngle;
    private final double drivingMoment;
    private final double accuracyOnRadius;
    private final ImmutablePoint inputConstructionPoint;
    private final Sequence<ImmutablePoint> constructionPoints;
    private final ImmutablePoint outputConstructionPoint;

    /**
     * Unlike circles and polylines, this class extends FailureSurface directly and reads its
     * points from the builder. The entry and exit points are stored apart from the intermediate
     * construction points.
     */
    FailureSpiral(FailureSurfaceBuilder builder) {
        super(builder);
        this.pole = builder.pole;
        this.centerAngle = builder.centerAngle;
        this.drivingMoment = builder.drivingMoment;
        this.accuracyOnRadius = builder.accuracyOnRadius;
        this.inputConstructionPoint = builder.inputConstructionPoint;
        this.constructionPoints = builder.constructionPoints;
        this.outputConstructionPoint = builder.outputConstructionPoint;
    }

    /** @return le pôle */
    public ImmutablePoint getPole() {
        return pole;
    }

    @Override
    public ImmutablePoint getCenter() {
        // Returns the pole, so code written against getCenter handles spirals like circles.
        return pole;
    }

    /** @return l'angle au centre (degrés) */
    public double getCenterAngle() {
        return centerAngle;
    }

    /** @return le moment moteur */
    public double getDrivingMoment() {
        return drivingMoment;
    }

    /** @return la précision sur le rayon */
    public double getAccuracyOnRadius() {
        return accuracyOnRadius;
    }

    @Override
    public ImmutablePoint getInputConstructionPoint() {
        return inputConstructionPoint;
    }

    /** @return les points de construction intermédiaires */
    public Sequence<ImmutablePoint> getConstructionPoints() {
        return constructionPoints;
    }

    @Override
    public ImmutablePoint getOutputConstructionPoint() {
        return outputConstructionPoint;
    }
}
