package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;

/**
 * Surface de rupture polygonale : suite de points, du point d'entrée au point de sortie.
 */
public class FailurePolyline extends SlicedFailureSurface {

    private final Sequence<ImmutablePoint> points;

    FailurePolyline(FailureSurfaceBuilder builder) {
        super(builder);
        this.points = builder.constructionPoints;
    }

    /** @return le nombre de points de la surface */
    public int getSurfacePointCount() {
        return points.size();
    }

    /** @return les points de la surface, du point d'entrée au point de sortie */
    public Sequence<ImmutablePoint> getSurfacePoints() {
        return points;
    }

    @Override
    public ImmutablePoint getCenter() {
        // Mean of the vertex coordinates, not the area centroid; for example (0,0), (2,0), (4,3)
        // give (2,1). An empty polyline gives NaN for both coordinates.
        return new ImmutablePoint(points.stream().mapToDouble(ImmutablePoint::getX).average().orElse(Double.NaN),
                points.stream().mapToDouble(ImmutablePoint::getY).average().orElse(Double.NaN));
    }

    @Override
    public ImmutablePoint getInputConstructionPoint() {
        return points.getFirst();
    }

    @Override
    public ImmutablePoint getOutputConstructionPoint() {
        return points.getLast();
    }
}
