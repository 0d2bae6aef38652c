/*
 * Supplies a standard project painter with the element lists it draws, and builds top and bottom
 * segment sequences starting from points the caller passes in.
 */
package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;

/**
 * Project painter helper intended for standard project painters.
 */
public interface StandardProjectPainterHelper extends PainterHelper {
    List2<Polygon> getPolygons();
    List2<Point> getPoints();
    Sequence<Segment> getBestBottomPathFromXMinPoints(
            List2<Point> xMinPoints);
    Sequence<Segment> getBestTopPathFromXMinPoints(List2<Point> xMinPoints);
    List2<Segment> getSegments();
    List2<Load> getLoads();
    List2<Reinforcement> getReinforcements();
    List2<Wall> getWalls();
    List2<Comment> getComments();
}
