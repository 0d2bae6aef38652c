/*
 * Read-only view of one anchor: middle point, grouted and ungrouted lengths, calculation rule, qs
 * origin and rqs.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

public interface SingleAnchor extends SingleReinforcement {

	public Point2D getMiddlePoint();

	public double getUngroutedLength();

	public double getGroutedLength();

	public AnchorCalculationRule getCalculationRule();

	public QsOrigin getQsOrigin();

	public boolean isRqsCalculatedFromQsAndAlpha();

	public double getRqs();
}
