/*
 * Supplies a standard stage painter with groundwater, mesh and comment data to draw, including
 * isovalue triangles from the common mesh package and groundwater lines as plain line segments.
 */
package evrilio.talren.business;

import java.awt.geom.Line2D;

import evrilio.common.List2;
import evrilio.common.mesh.IsovalueTriangle;

/**
 * Stage painter helper intended for standard stage painters.
 */
public interface StandardStagePainterHelper extends PainterHelper {
    List2<GroundwaterPoint> getGroundwaterPoints();
    List2<GroundwaterBottomPoint> getGroundwaterBottomPoints();
    List2<MeshTriangle> getMeshTriangles();
    List2<IsovalueTriangle> getIsovalueTriangles();
    List2<Line2D> getGroundwaterLines();
    List2<MeshNode> getMeshNodes();
    List2<ExternalGroundwaterPoint> getExternalGroundwaterPoints();
    List2<Comment> getComments();
}
