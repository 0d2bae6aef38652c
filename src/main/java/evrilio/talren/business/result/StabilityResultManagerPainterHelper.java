/*
 * Read-only accessors that group mesh isovalue triangles and their zone map with the remanent
 * centers and legs of a stability result.
 */
package evrilio.talren.business.result;

import evrilio.common.List2;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.common.mesh.IsovalueZoneMap;

public interface StabilityResultManagerPainterHelper {

    List2<IsovalueTriangle> getIsovalueTriangles();

    IsovalueZoneMap getIsovalueZoneMap();

    Centers getRemanentCenters();
    List2<Leg> getLegs();

}
