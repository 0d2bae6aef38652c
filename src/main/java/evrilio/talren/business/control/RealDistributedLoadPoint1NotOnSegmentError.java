/*
 * Passes only when the real distributed load's first point lies on at least one segment of the
 * project; otherwise it is an error with the point-1 message.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

public class RealDistributedLoadPoint1NotOnSegmentError
	extends AbstractDistributedLoadPointNotOnSegmentError<RealDistributedLoad>
{

	public RealDistributedLoadPoint1NotOnSegmentError (RealDistributedLoad realDistributedLoad)
	{
		super(realDistributedLoad);
	}

	@Override
	protected boolean isPassedImpl()
	{
		return isPointOnASegment(controllable.getPoint1());
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("charge_repartie_point_1_hors_segment_erreur");
	}
}
