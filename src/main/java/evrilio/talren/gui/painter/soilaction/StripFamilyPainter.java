/*
 * Paints a strip family by creating a new single-strip painter for each member, index 0 to size
 * minus 1, sharing one graphics context and paint info, so later members draw over earlier ones.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.StripFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleStripPainter;

/**
 * Responsible for painting a strip family.
 *
 */
public class StripFamilyPainter extends AbstractPainter<StripFamily> {

    public StripFamilyPainter(StripFamily stripFamily) {
        super(stripFamily);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo){
        for (int i = 0; i < paintable.getSize(); i++) {
            new SingleStripPainter(paintable.getMemberAt(i)).paint(g2d,
                    paintInfo);
        }
    }

}
