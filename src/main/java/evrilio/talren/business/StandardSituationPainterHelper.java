/*
 * Supplies a standard situation painter with the point lists and comments it paints, plus left and
 * right end points of an input interval and an output interval.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.List2;

/**
 * Situation painter helper intended for standard situation painters.
 */
public interface StandardSituationPainterHelper extends PainterHelper {
    List2<PolygonalSurfacePoint> getPolygonalSurfacePoints();
    Point2D getLeftInputIntervalPoint();
    Point2D getRightInputIntervalPoint();
    Point2D getLeftOutputIntervalPoint();
    Point2D getRightOutputIntervalPoint();
    List2<EarthPressureRangePoint> getEarthPressureRangePoints();
    List2<Comment> getComments();
}
