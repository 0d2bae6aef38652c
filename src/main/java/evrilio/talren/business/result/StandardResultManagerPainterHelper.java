/*
 * Getters for isovalue mesh triangles, their zone map and the remanent centers.
 */
package evrilio.talren.business.result;

import evrilio.common.List2;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;

public interface StandardResultManagerPainterHelper {

	List2<IsovalueTriangle> getIsovalueTriangles();

	IsovalueZoneMap getIsovalueZoneMap();

	Centers getRemanentCenters();

}
