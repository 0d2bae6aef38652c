/*
 * Read-only contract for a linear load applied at a single point.
 */
package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

public interface GenericLinearLoad {

	double getQ();
	
	Point2D getPoint();
	
	double getAngle();
	
	double getSpreadBaseWidth();
	
	double getSpreadAngle();	
}
