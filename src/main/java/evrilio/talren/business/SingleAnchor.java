package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * This is the unmodifiable extension of <code>GeneralAnchor</code> with only
 * single-situation specific getters.
 */
public interface SingleAnchor extends SingleReinforcement {

	/**
	 * Gives the middle point of the <i>Anchor</i>.
	 * @return The middle point of the <i>Anchor</i>
	 */
	Point2D getMiddlePoint();

	/**
	 * Gives the ungrouted length of the <i>Anchor</i>.
	 * @return the ungrouted length of the <i>Anchor</i>
	 */
	double getUngroutedLength();

	/**
	 * Gives the grouted length of the <i>Anchor</i>.
	 * @return the grouted length of the <i>Anchor</i>
	 */
	double getGroutedLength();

	/**
	 * Gives the calculation rule for this <i>Anchor</i>.
	 * @return the calculation rule for this <i>Anchor</i>
	 */
	AnchorCalculationRule getCalculationRule();

	/**
	 * Gives the origin of <b>qs</b> for this <i>Anchor</i>.
	 * @return the origin of <b>qs</b> for this <i>Anchor</i>
	 */
	QsOrigin getQsOrigin();

	/**
	 * Gives <b>Rqs</b> for this <i>Anchor</i>.
	 * @return <b>Rqs</b> for this <i>Anchor</i>
	 */
	double getRqs();

}
