/*
 * Read-only view of a geometry: points, segments and polygons fetched by index or as sequences,
 * plus stage, snapping step and horizontal bounds.
 */
package evrilio.talren.business;

import evrilio.common.Sequence;

public interface GeometryBased extends Modifiable
{
	Point getPoint(int row);

	Sequence<Point> getPoints();

	Segment getSegment(int segmentIndex);

	Sequence<Segment> getSegments();

	Sequence<Polygon> getPolygons();

	Stage getCurrentStage();

	int getSnapToGeometryStep();

	double getXMin();

	double getXMax();

	double getSubstratumBottomCotation();
}
