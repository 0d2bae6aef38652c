/*
 * Paints a strut family by creating a new single-strut painter for each member in index order,
 * sharing one graphics context and paint info; later members overlap earlier ones.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleStrutPainter;

/**
 * Responsible for painting a strut family.
 *
 */
public class StrutFamilyPainter extends AbstractPainter<StrutFamily> {

    public StrutFamilyPainter(StrutFamily strutFamily) {
        super(strutFamily);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo){
        for (int i = 0; i < paintable.getSize(); i++) {
            new SingleStrutPainter(paintable.getMemberAt(i)).paint(g2d,
                    paintInfo);
        }
    }

}
