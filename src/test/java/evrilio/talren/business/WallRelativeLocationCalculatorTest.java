/*
 * Checks where an abscissa falls against a wall footprint range: before it, within it or after it.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jfree.data.Range;
import org.junit.jupiter.api.Test;

/**
 * Tests de la position d'une action par rapport au mur (amont à gauche, aval à droite).
 */
class WallRelativeLocationCalculatorTest {

    @Test
    void actionsAreLocatedAgainstTheWallFootprint() {
        Range wall = new Range(10, 14);
        assertEquals(WallRelativeLocationCalculator.Location.UPSTREAM, WallRelativeLocationCalculator.locate(3, wall));
        // 12 lies inside [10, 14], which is neither upstream nor downstream.
        assertEquals(WallRelativeLocationCalculator.Location.ON_WALL, WallRelativeLocationCalculator.locate(12, wall));
        assertEquals(WallRelativeLocationCalculator.Location.DOWNSTREAM, WallRelativeLocationCalculator.locate(20, wall));
        // A NaN abscissa is expected to give ON_WALL, not UPSTREAM or DOWNSTREAM.
        assertEquals(WallRelativeLocationCalculator.Location.ON_WALL, WallRelativeLocationCalculator.locate(Double.NaN, wall));
    }
}
