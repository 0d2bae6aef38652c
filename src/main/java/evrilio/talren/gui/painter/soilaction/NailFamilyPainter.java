/*
 * Paints a nail family by walking its members in index order and drawing each through a new
 * SingleNailPainter on the shared Graphics2D and PaintInfo; an empty family draws nothing.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.NailFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleNailPainter;

public class NailFamilyPainter extends AbstractPainter<NailFamily> {

	public NailFamilyPainter(NailFamily nailFamily) {
		super(nailFamily);
	}

	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		for(int i=0;i<paintable.getSize();i++)
			new SingleNailPainter(paintable.getMemberAt(i)).paint(g2d,paintInfo);
	}
}
