package evrilio.talren.business.generic.soilaction;

import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;

public interface GenericDistributedLoad {

	GenericSegment<? extends GenericPoint> getSegment();
	
	double getQ1();
	
	double getQ2();
	
	double getAngle();
}
