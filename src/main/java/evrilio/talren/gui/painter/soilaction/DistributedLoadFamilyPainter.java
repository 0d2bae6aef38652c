/*
 * Paints a distributed load family by creating one SingleDistributedLoadPainter per member, from
 * index 0 to getSize()-1, and painting each on the shared Graphics2D with the same PaintInfo; a
 * family of size zero paints nothing.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.gui.painter.AbstractPainter;
import evrilio.talren.gui.painter.SingleDistributedLoadPainter;

public class DistributedLoadFamilyPainter extends AbstractPainter<DistributedLoadFamily> {

	public DistributedLoadFamilyPainter(DistributedLoadFamily distributedLoadFamily) {
		super(distributedLoadFamily);
	}

	@Override
	public void paint(Graphics2D g2d,PaintInfo paintInfo) {
		for(int i=0;i<paintable.getSize();i++)
			new SingleDistributedLoadPainter(paintable.getMemberAt(i)).paint(g2d,paintInfo);
	}
}
