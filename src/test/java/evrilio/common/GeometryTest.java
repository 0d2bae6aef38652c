/*
 * Checks geometry helpers. Empty bounds act as neutral elements in unions, a concave polygon
 * contains only its interior, and SecureArea supports union and subtraction of shapes.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class GeometryTest {

    @Test
    void emptyBoundsAreNeutralForUnion() {
        // Empty bounds add nothing, so after two unions the box is just the line's: x 2 to 4 and y
        // 1 to 3, that is (2, 1, 2, 2).
        GraphicalBounds bounds = new DefaultGraphicalBounds(true)
                .setAsUnionWith(new DefaultGraphicalBounds(true))
                .setAsUnionWithLine(new Point2D.Double(2, 3), new Point2D.Double(4, 1));
        assertEquals(new Rectangle2D.Double(2, 1, 2, 2), bounds);
        // After this union the box spans x -1 to 4 and y 1 to 6, and a trailing empty union leaves
        // it unchanged.
        bounds.setAsUnionWith(new DefaultGraphicalBounds(-1, 0, 5, 6)).setAsUnionWith(new DefaultGraphicalBounds(true));
        assertEquals(new Rectangle2D.Double(-1, 1, 5, 5), bounds);
        assertTrue(bounds.contains(0.5, 5.5));
        // x 4.5 lies beyond the right edge at 4.
        assertFalse(bounds.contains(4.5, 2));
    }

    @Test
    void polygonContainsOnlyItsInterior() {
        // The top edge dips from (4,4) down to (2,1) and back up to (0,4), forming a notch. (2,3)
        // sits in the notch and is outside, while (3.5,3) is inside the right prong.
        DoublePolygon notched = new DoublePolygon(new Point2D[] {
                new Point2D.Double(0, 0), new Point2D.Double(4, 0), new Point2D.Double(4, 4),
                new Point2D.Double(2, 1), new Point2D.Double(0, 4)});
        assertTrue(notched.contains(1, 0.5));
        assertTrue(notched.contains(3.5, 3));
        assertFalse(notched.contains(2, 3));
        assertFalse(notched.contains(5, 1));
        assertEquals(new Rectangle2D.Double(0, 0, 4, 4), notched.getBounds2D());
        // Two points enclose no area, so even a point on the line is not contained.
        DoublePolygon segment = new DoublePolygon();
        segment.addPoint(0, 0);
        segment.addPoint(1, 1);
        assertFalse(segment.contains(0.5, 0.5));
    }

    @Test
    void secureAreaCombinesShapes() {
        // Two overlapping 2 by 2 squares make a 3 by 2 block, then the lower-left unit square is
        // cut out. The bounds keep their extremes, and (0.5, 0.5) is no longer inside.
        SecureArea area = new SecureArea(new Rectangle2D.Double(0, 0, 2, 2));
        area.add(new SecureArea(new Rectangle2D.Double(1, 0, 2, 2)));
        area.subtract(new SecureArea(new Rectangle2D.Double(0, 0, 1, 1)));
        assertEquals(new Rectangle2D.Double(0, 0, 3, 2), area.getBounds2D());
        assertFalse(area.contains(0.5, 0.5));
        assertTrue(area.contains(2.5, 0.5));
    }
}
