package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

/**
 * Moment of value M applied at one point of the plane.
 */
public interface GenericMoment {

	/**
	 * Retourne la valeur du moment.
	 */
	double getM();
	
	Point2D getPoint();		
}
