/*
 * Paints an anchor family by handing each member, in index order, to a new SingleAnchorPainter
 * with the same Graphics2D and PaintInfo, so later members draw over earlier ones.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleAnchorPainter;

public class AnchorFamilyPainter extends AbstractPainter<AnchorFamily> {

	public AnchorFamilyPainter(AnchorFamily anchorFamily) {
		super(anchorFamily);
	}

	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		for(int i=0;i<paintable.getSize();i++)
			new SingleAnchorPainter(paintable.getMemberAt(i)).paint(g2d,paintInfo);
	}
}
