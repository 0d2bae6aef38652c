package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

/**
 * Background painter helper intended for standard background painters.
 */
public interface StandardBackgroundPainterHelper extends PainterHelper {
    /**
     * Background image to paint, placed at the point from getOriginPoint.
     */
    Image getUsableImage();
    /** Contains the origin point of the {@code usable Image}. */
    Point2D getOriginPoint();
}
