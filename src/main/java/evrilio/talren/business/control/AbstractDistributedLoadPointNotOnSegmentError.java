package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.Segment;

public abstract class AbstractDistributedLoadPointNotOnSegmentError<D extends DistributedLoad>
	extends AbstractCachedControl<D>
{

	protected AbstractDistributedLoadPointNotOnSegmentError (D distributedLoad)
	{
		super(distributedLoad);
	}
	
	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.ERROR;
	}
	
	protected boolean isPointOnASegment (Point2D point)
	{
		for (Segment segment : controllable.getProject().getSegments())
		{
			if (segment.isPointOnSegment(point)) return true;
		}
		return false;
	}

}
