/*
 * Checks SmartCardLayout. It remembers the last shown card name, sizes the panel to that card
 * alone, ignores unknown names and falls back to a remaining card when the shown one is removed.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class SmartCardLayoutTest {

    @Test
    void remembersShownCardAndTakesItsPreferredSize() {
        final SmartCardLayout layout = new SmartCardLayout();
        final JPanel panel = new JPanel(layout);
        final JLabel small = new JLabel();
        small.setPreferredSize(new Dimension(10, 10));
        final JLabel big = new JLabel();
        big.setPreferredSize(new Dimension(50, 40));
        panel.add(small, "small");
        panel.add(big, "big");

        // The first card added counts as shown. The panel's preferred size follows only that card,
        // not the largest card as plain CardLayout does.
        assertEquals("small", layout.getLastShownCard());
        assertEquals(new Dimension(10, 10), panel.getPreferredSize());
        layout.show(panel, "big");
        assertEquals("big", layout.getLastShownCard());
        assertEquals(new Dimension(50, 40), panel.getPreferredSize());
        // An unknown name leaves both the shown card and the remembered name unchanged.
        layout.show(panel, "unknown");
        assertEquals("big", layout.getLastShownCard());

        // Removing the shown card drops it from the layout, and the remembered name falls back to
        // the remaining card.
        panel.remove(big);
        assertFalse(layout.containsCard("big"));
        assertTrue(layout.containsCard("small"));
        assertEquals("small", layout.getLastShownCard());
    }
}
