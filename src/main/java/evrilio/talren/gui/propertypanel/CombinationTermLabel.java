package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;

/**
 * Coefficient d'un terme de combinaison, écrit sur le fond de la couleur du terme.
 */
public class CombinationTermLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    /**
     * @param value coefficient
     * @param color couleur du terme
     */
    public CombinationTermLabel(final double value, final Color color) {
        super(GUIFactory.DECIMAL_FORMATTER_00.format(value), SwingConstants.CENTER);
        // A JLabel is not opaque by default; without this line the background colour would not be
        // painted.
        setOpaque(true);
        setBackground(color);
        // Three pixels of padding on the left and right keep the number off the edges of the
        // coloured area.
        setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 3));
    }
}
