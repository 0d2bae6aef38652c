/*
 * Same check as for the first point, but on each compiled load's second point: one load whose
 * point 2 lies on no project segment fails the whole family.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;

public class DistributedLoadFamilyPoint2NotOnSegmentError
	extends AbstractDistributedLoadPointNotOnSegmentError<DistributedLoadFamily>
{
	public DistributedLoadFamilyPoint2NotOnSegmentError (DistributedLoadFamily distributedLoadFamily)
	{
		super(distributedLoadFamily);
	}

	@Override
	protected boolean isPassedImpl()
	{
		// A family with no compiled loads passes, since nothing is checked.
		for (CompiledDistributedLoad compiledDistributedLoad : controllable)
		{
			if (!isPointOnASegment(compiledDistributedLoad.getPoint2())) return false;
		}
		
		return true;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("charge_repartie_point_2_hors_segment_erreur");
	}

}
