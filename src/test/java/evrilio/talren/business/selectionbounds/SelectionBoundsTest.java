/*
 * These tests check that each selection shape reports a hit only for points within its reach. A
 * round zone uses its radius. A segment zone uses the distance to the segment, clamped at its end
 * points. A compound zone hits where any of its parts hits, and it skips null parts.
 */
package evrilio.talren.business.selectionbounds;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Tests du choix des objets cliqués : chaque zone de sélection retient les points à sa portée et eux seuls.
 */
class SelectionBoundsTest {

    @Test
    void roundAndSegmentBoundsHitWithinTheirRadius() {
        SelectionBounds round = new RoundSelectionBounds(new Point2D.Double(1, 1), 0.5);
        // The distance from (1, 1) is √(0.09 + 0.16) = 0.5, exactly the radius, and a point on the
        // edge still counts as a hit.
        assertTrue(round.contains(new Point2D.Double(1.3, 1.4)));
        // The distance is √(0.16 + 0.16) ≈ 0.566, which is beyond the 0.5 radius.
        assertFalse(round.contains(new Point2D.Double(1.4, 1.4)));

        SelectionBounds segment = new SegmentSelectionBounds(new Point2D.Double(0, 0), new Point2D.Double(10, 0), 0.2);
        assertTrue(segment.contains(new Point2D.Double(5, 0.15)));
        assertFalse(segment.contains(new Point2D.Double(5, 0.25)));
        // Past the end (10, 0), the distance is measured to that end point: 0.3 > 0.2, so this is
        // a miss.
        assertFalse(segment.contains(new Point2D.Double(10.3, 0)), "au-delà de l'extrémité, la distance compte jusqu'à elle");
    }

    @Test
    void compoundBoundsHitWhereAnyPartHitsAndIgnoreMissingParts() {
        SelectionBounds compound = new CompoundSelectionBounds(
                new RoundSelectionBounds(new Point2D.Double(0, 0), 1), null,
                new ShapeSelectionBounds(new Rectangle2D.Double(5, 5, 2, 2)), new NullSelectionBounds());
        assertTrue(compound.contains(new Point2D.Double(0.5, 0)));
        assertTrue(compound.contains(new Point2D.Double(6, 6)));
        // (3, 3) lies about 4.24 from the circle's centre and outside the rectangle spanning 5 to
        // 7, so no part hits.
        assertFalse(compound.contains(new Point2D.Double(3, 3)));
        // A NullSelectionBounds matches nothing, even at the origin.
        assertFalse(new NullSelectionBounds().contains(new Point2D.Double(0, 0)));
    }
}
