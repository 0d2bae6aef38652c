/*
 * Passes only when the real distributed load's second point lies on at least one segment of the
 * project; otherwise it is an error with the point-2 message.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

public class RealDistributedLoadPoint2NotOnSegmentError
	extends AbstractDistributedLoadPointNotOnSegmentError<RealDistributedLoad>
{

	public RealDistributedLoadPoint2NotOnSegmentError (RealDistributedLoad realDistributedLoad)
	{
		super(realDistributedLoad);
	}

	@Override
	protected boolean isPassedImpl()
	{
		return isPointOnASegment(controllable.getPoint2());
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("charge_repartie_point_2_hors_segment_erreur");
	}
}
