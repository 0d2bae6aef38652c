/*
 * Paints a linear load family member by member: each index from 0 to getSize()-1 gets a new
 * SingleLinearLoadPainter sharing the caller's Graphics2D and PaintInfo, so later members overlap
 * earlier ones.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleLinearLoadPainter;

public class LinearLoadFamilyPainter extends AbstractPainter<LinearLoadFamily> {

	public LinearLoadFamilyPainter(LinearLoadFamily linearLoadFamily) {
		super(linearLoadFamily);
	}

	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		for(int i=0;i<paintable.getSize();i++)
			new SingleLinearLoadPainter(paintable.getMemberAt(i)).paint(g2d,paintInfo);
	}
}
