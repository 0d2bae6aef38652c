/*
 * Read-only contract for a distributed load attached to a segment.
 */
package evrilio.talren.business.generic;

public interface GenericDistributedLoad {

	GenericSegment<? extends GenericPoint> getSegment();
	
	double getQ1();
	
	double getQ2();
	
	double getAngle();
}
