/*
 * Builds the failure polyline as one path through its surface points in order, negating each
 * ordinate to reach drawing coordinates; stroke and color are chosen by FailureSurfacePainter.
 */
package evrilio.talren.gui.painter.result;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.result.FailurePolyline;

/**
 * Peintre d'une surface de rupture polygonale : la ligne brisée de ses points.
 */
public class FailurePolylinePainter extends FailureSurfacePainter<FailurePolyline> {

    public FailurePolylinePainter(FailurePolyline failurePolyline) {
        super(failurePolyline, false);
    }

    @Override
    Shape getShape() {
        Path2D path = new Path2D.Double();
        for (Point2D point : failureSurface.getSurfacePoints()) {
            // The first point finds no current point yet, so it starts the path with moveTo and
            // every later point extends it with lineTo; an empty point list yields an empty path.
            if (path.getCurrentPoint() == null) {
                path.moveTo(point.getX(), -point.getY());
            } else {
                path.lineTo(point.getX(), -point.getY());
            }
        }
        return path;
    }
}
