package evrilio.talren.business;

import java.awt.Shape;

/**
 * Polygon painter helper intended for standard polygon painters.
 */
public interface StandardPolygonPainterHelper extends PainterHelper {
    /**
     * Polygon outline as a java.awt Shape, usable for filling or clipping.
     */
    Shape getPolygonArea();
    double getCurrentCalculatedX();
    double getCurrentCalculatedY();
}
