/*
 * Checks MeshLayout on a 3-column, 2-row mesh. Zones given as column, row, width and height cover
 * their cells exactly. Preferred size scales each component's share up to the whole mesh, and
 * zones outside the mesh are refused.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class MeshLayoutTest {

    /**
     * Fixes only the preferred size, which is all the layout reads in these tests.
     */
    private static JLabel sized(int width, int height) {
        final JLabel label = new JLabel();
        label.setPreferredSize(new Dimension(width, height));
        return label;
    }

    @Test
    void zonesCoverTheirCellsOfAnEvenMeshWithoutGaps() {
        final JPanel panel = new JPanel(new MeshLayout(3, 2));
        final JLabel a = sized(1, 1);
        final JLabel b = sized(1, 1);
        final JLabel c = sized(1, 1);
        panel.add(a, new MeshLayout.MeshZone(0, 0, 1, 1));
        panel.add(b, new MeshLayout.MeshZone(1, 0, 2, 1));
        panel.add(c, new MeshLayout.MeshZone(0, 1, 3, 1));
        panel.setSize(100, 50);
        panel.doLayout();
        // 100 px over 3 columns does not divide evenly. The first column gets 33 and b takes the
        // remaining 67, so edges meet with no gap. 50 px over 2 rows gives 25 each.
        assertEquals(new Rectangle(0, 0, 33, 25), a.getBounds());
        assertEquals(new Rectangle(33, 0, 67, 25), b.getBounds());
        assertEquals(new Rectangle(0, 25, 100, 25), c.getBounds());
    }

    @Test
    void preferredSizeGivesEveryComponentItsShareOfCells() {
        final JPanel panel = new JPanel(new MeshLayout(3, 2));
        panel.add(sized(60, 20), new MeshLayout.MeshZone(0, 0, 2, 1));
        panel.add(sized(10, 30), new MeshLayout.MeshZone(2, 1, 1, 1));
        // The 60-wide component over 2 columns needs 30 per column, hence 90 for 3 columns. The
        // 30-high one on 1 row needs 30 per row, hence 60 for 2 rows.
        assertEquals(new Dimension(90, 60), panel.getPreferredSize());
    }

    @Test
    void zoneOutsideTheMeshIsRefused() {
        final JPanel panel = new JPanel(new MeshLayout(3, 2));
        // Starting at column 2 with width 2 runs past the third column. Adding with no zone at all
        // also throws.
        assertThrows(IllegalArgumentException.class, () -> panel.add(new JLabel(), new MeshLayout.MeshZone(2, 0, 2, 1)));
        assertThrows(IllegalArgumentException.class, () -> panel.add(new JLabel()));
    }
}
