/*
 * Common read view of a single load: absolute intensity, angle and signature.
 */
package evrilio.talren.business.soilaction;

import evrilio.talren.business.Activable;

public interface SingleLoad extends GeneralLoad, Activable {

	public double getAbsoluteQ();

	/**
	 * @return The angle.
	 */
	public double getAngle();

	public LoadSignature getSignature();
}
