/*
 * Read view shared by single reinforcements: point of application, tail point, spacing, angle,
 * spread, tr and signature.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.Activable;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public interface SingleReinforcement extends GeneralReinforcement, Activable {

	public Point2D getPoint();

	public double getPointX();

	public double getPointY();

	public Point2D getTailPoint();

	public double getHorizontalSpacing();

	/**
	 * @return The angle.
	 */
	public double getAngle();

	public double getSpreadBaseWidth();

	public double getSpreadAngle();

	public double getTr();

	/**
	 * Selection bounds limited to the head of the reinforcement.
	 */
	public SelectionBounds getHeadSelectionBounds(final PaintInfo paintInfo);

	public ReinforcementSignature getSignature();
}
