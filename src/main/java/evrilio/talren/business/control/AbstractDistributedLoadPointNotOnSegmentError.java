package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;

/**
 * Base for error controls that fail when a distributed load point lies on no segment of the
 * project.
 */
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
		// The first segment containing the point ends the search. A project without segments
		// always fails.
		for (Segment segment : controllable.getProject().getSegments())
		{
			if (segment.isPointOnSegment(point)) return true;
		}
		return false;
	}

	/**
	 * indique si un point est sur un segment du projet, à la tolérance donnée
	 * @param point le point
	 * @param tolerance la distance maximale au segment
	 * @return vrai si un segment passe à moins de la tolérance du point
	 */
	protected boolean isPointOnASegment (Point2D point, double tolerance)
	{
		for (Segment segment : controllable.getProject().getSegments())
		{
			// Each point is tested against the segment's equivalent line, within the given
			// distance.
			if (SegmentUtils.isPointOnSegment(point, segment.getEquivalentLine(), tolerance)) return true;
		}
		return false;
	}

}
