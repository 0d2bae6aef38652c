/*
 * Checks that a real distributed load lies on a segment by testing three points spaced along the
 * line between its two end points, and supplies the message shown when the check fails.
 */
package evrilio.talren.business.control;

import java.awt.geom.Point2D;
import java.util.stream.Stream;

import evrilio.common.Resource;
import evrilio.talren.business.Edge;
import evrilio.talren.business.RealDistributedLoad;

public class RealDistributedLoadCenterNotOnSegmentError
        extends AbstractDistributedLoadPointNotOnSegmentError<RealDistributedLoad> {

    public RealDistributedLoadCenterNotOnSegmentError(RealDistributedLoad realDistributedLoad) {
        super(realDistributedLoad);
    }

    @Override
    protected boolean isPassedImpl() {
        // The midpoint and both quarter points of the load must lie on a segment
        Stream.Builder<Point2D> builder = Stream.builder();
        // With point 1 at x=0 and point 2 at x=8, this gives x=4.
        builder.accept(new Point2D.Double(
                (controllable.getPoint1X() + controllable.getPoint2X()) / 2,
                (controllable.getPoint1Y() + controllable.getPoint2Y()) / 2
        ));
        // Point 1 is weighted three to one, so this point is a quarter of the way from point 1;
        // the example above gives x=2.
        builder.accept(new Point2D.Double(
                (3 * controllable.getPoint1X() + controllable.getPoint2X()) / 4,
                (3 * controllable.getPoint1Y() + controllable.getPoint2Y()) / 4
        ));
        // Mirrors the previous point, a quarter of the way from point 2; the example gives x=6.
        builder.accept(new Point2D.Double(
                (controllable.getPoint1X() + 3 * controllable.getPoint2X()) / 4,
                (controllable.getPoint1Y() + 3 * controllable.getPoint2Y()) / 4
        ));
        // allMatch stops at the first point that fails isPointOnASegment within
        // Edge.ON_EDGE_TOLERANCE; the two end points themselves are never tested.
        return builder
                .build()
                .allMatch(point -> isPointOnASegment(point, Edge.ON_EDGE_TOLERANCE));
    }

    @Override
    public String getMessage() {
        // The message text is looked up by key through Resource.
        return Resource.getLabel("charge_repartie_centre_hors_segment_erreur");
    }

}
