package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Sequence;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealDistributedLoadNegativeAngleError;
import evrilio.talren.business.control.RealDistributedLoadPoint1NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint1XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadPoint2NotOnSegmentError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMaxError;
import evrilio.talren.business.control.RealDistributedLoadPoint2XOutsideXMinError;
import evrilio.talren.business.control.RealDistributedLoadReversedPointsError;
import evrilio.talren.business.control.RealLoadEmptyNameError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Distributed Load
 */
public class RealDistributedLoad extends RealLoad implements CompiledDistributedLoad, DistributedLoad, XMLExportable<RealDistributedLoad, RealDistributedLoad.RealDistributedLoadImporter>, VariabilityProvider<RealDistributedLoad, RealDistributedLoad.RealDistributedLoadRestorator> {
	/**
	 * Point 1
	 */
	private final Point2D point1;
	/**
	 * True if abscissa is entered
	 */
	private boolean point1XEntered;
	/**
	 * True if ordinate is entered
	 */
	private boolean point1YEntered;
	/**
	 * Charge taken at point 1
	 */
	private double q1;
	/**
	 * Point 2
	 */
	private final Point2D point2;
	/**
	 * True if abscissa is entered
	 */
	private boolean point2XEntered;
	/**
	 * True if ordinate is entered
	 */
	private boolean point2YEntered;
	/**
	 * Charge taken at point 2
	 */
	private double q2;

	/**
	 * Create a new distributed load
	 * @param name name of the distributed load
	 */
	public RealDistributedLoad(String name) {
		// Both points start at the origin, no coordinate is marked as entered, and both end
		// charges are zero.
		super(name);
		point1 = new Point2D.Double();
		point1XEntered = false;
		point1YEntered = false;
		q1 = 0.0;
		point2 = new Point2D.Double();
		point2XEntered = false;
		point2YEntered = false;
		q2 = 0.0;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint1()
	 */
	@Override
	public Point2D getPoint1() {
		// Returns a copy, so callers cannot move the load by changing the returned point. The
		// stored point1 is final and is changed in place with setLocation.
		return new Point2D.Double(point1.getX(), point1.getY());
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint1X()
	 */
	@Override
	public double getPoint1X() {
		return point1.getX();
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint1Y()
	 */
	@Override
	public double getPoint1Y() {
		return point1.getY();
	}

	/**
	 * Set the coordinate of point1 in user space
	 * @param point1 the coordinate of the point
	 */
	public void setPoint1(Point2D point1) {
		if(point1 == null) {
			throw new IllegalArgumentException("Point 1 must be not null");
		}
		// The project is marked as modified only when a coordinate actually changes, so setting
		// the same point again leaves its modified state untouched.
		if(this.point1.getX() != point1.getX() || this.point1.getY() != point1.getY()) {
			project.setAsModified(this, null);
		}
		this.point1.setLocation(point1);
	}

	/**
	 * Set the coordinate of point1 in user space
	 * @param x abscissa of point 1
	 * @param y ordinate of point 1
	 */
	public void setPoint1(double x, double y) {
		if(point1.getX() != x || point1.getY() != y) {
			project.setAsModified(this, null);
		}
		this.point1.setLocation(x, y);
	}

	/**
	 * Set the abscissa of point1 in user space
	 * @param x abscissa of point 1
	 */
	public void setPoint1X(double x) {
		if(point1.getX() != x) {
			project.setAsModified(this, null);
		}
		this.point1.setLocation(x, point1.getY());
	}

	/**
	 * Set the ordinate of point1 in user space
	 * @param y ordinate of point 1
	 */
	public void setPoint1Y(double y) {
		if(point1.getY() != y) {
			project.setAsModified(this, null);
		}
		this.point1.setLocation(point1.getX(), y);
	}

	/**
	 * @return true if abscissa of point1 has been manually entered
	 */
	@Override
	public boolean isPoint1XEntered() {
		return point1XEntered;
	}

	/**
	 * Set if abscissa of point1 has been manually entered
	 * @param point1XEntered true if abscissa of point1 has been manually entered
	 */
	@Override
	public void setPoint1XEntered(boolean point1XEntered) {
		// The entered flags are saved with the load, so changing one marks the project as modified
		// just like a coordinate change.
		if(this.point1XEntered != point1XEntered) {
			project.setAsModified(this, null);
		}
		this.point1XEntered = point1XEntered;
	}

	/**
	 * @return true if ordinate of point1 has been manually entered
	 */
	@Override
	public boolean isPoint1YEntered() {
		return point1YEntered;
	}

	/**
	 * Set if ordinate of point1 has been manually entered
	 * @param point1YEntered true if ordinate of point1 has been manually entered
	 */
	@Override
	public void setPoint1YEntered(boolean point1YEntered) {
		if(this.point1YEntered != point1YEntered) {
			project.setAsModified(this, null);
		}
		this.point1YEntered = point1YEntered;
	}

	/**
	 * Return the center of the tail of the vector representing the charge at point 1
	 * @param paintInfo the zoom factor to use and the coordinate of the center
	 * @return the center of the tail of the vector
	 */
	@Override
	public Point2D getLeftTailPoint(PaintInfo paintInfo) {
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ1 = getQ1();
		double realAngleToUse;
		// The vector follows the load's own angle only under yield design; any other calculation
		// method draws it at 90 degrees. Without a current stage or current situation, the
		// project's default calculation method decides.
		if(ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
			realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		} else {
			realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		}
		// Vector length is the pixel length divided by the zoom, scaled by q1 over the largest
		// absolute charge. For example, pixel length 40, zoom 2, q1 = -5 and maximum 10 give 40 /
		// 2 * -0.5 = -10 user units; a negative charge puts the tail on the other side of point1.
		return new Point2D.Double(point1.getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * realQ1 / maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0), point1.getY() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * realQ1 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	/**
	 * Return the center of the tail of the vector representing the charge at point 2
	 * @param paintInfo the zoom factor to use and the coordinate of the center
	 * @return the center of the tail of the vector
	 */
	@Override
	public Point2D getRightTailPoint(PaintInfo paintInfo) {
		// Same construction as getLeftTailPoint, applied to point2 and q2. Both must stay in step
		// because getNearestPoint joins their results and samples the same vectors.
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realQ2 = getQ2();
		double realAngleToUse;
		if(ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
			realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		} else {
			realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		}
		return new Point2D.Double(point2.getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * realQ2 / maxAbsQ * Math.cos(realAngleToUse * Math.PI / 180.0), point2.getY() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * realQ2 / maxAbsQ * Math.sin(realAngleToUse * Math.PI / 180.0));
	}

	/**
	 * Return the nearest point on the distributed load
	 *
	 * @param point point to find
	 * @param paintInfo the zoom factor to use and the coordinate of the center
	 * @return the nearest point on the real load
	 */
	public Point2D getNearestPoint(Point2D point, PaintInfo paintInfo) {
		// The first candidate is the nearest point on the line joining the two tails; the loop
		// below then tests individual vectors.
		Point2D nearestPoint = SegmentUtils.getNearestPointOnSegment(getLeftTailPoint(paintInfo), getRightTailPoint(paintInfo), point);
		double distance = nearestPoint.distance(point);
		// Computation of the grid line of the distributed load to find the nearest point
		double zoomFactor = paintInfo.getZoomFactor();
		double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
		double realAngleToUse;
		if(ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null) {
			realAngleToUse = ProjectUtils.getProject().getDefaultCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		} else {
			realAngleToUse = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() == CalculationMethod.YIELD_DESIGN ? this.angle : 90;
		}
		double realQ1 = getQ1();
		double realQ2 = getQ2();
		// Samples eight vectors evenly from point1 (i = 0) to point2 (i = 7), interpolating both
		// position and charge linearly. At i = 3 the factor is 3/7, so the charge is q1 * 4/7 + q2
		// * 3/7. The end samples coincide with the vectors ending at the left and right tail
		// points.
		for(int i = 0; i < 8; i ++) {
			double factor = i / 7.0;
			double inverseFactor = (1.0 - factor);
			double currentQ = realQ1 / maxAbsQ * inverseFactor + realQ2 / maxAbsQ * factor;
			Point2D headPoint = new Point2D.Double(point1.getX() * inverseFactor + point2.getX() * factor, point1.getY() * inverseFactor + point2.getY() * factor);
			Point2D tailPoint = new Point2D.Double(headPoint.getX() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.cos(realAngleToUse * Math.PI / 180.0), headPoint.getY() + ProjectUtils.getProject().getDistributedLoadPixelLength() / zoomFactor * currentQ * Math.sin(realAngleToUse * Math.PI / 180.0));
			Point2D currentPoint = SegmentUtils.getNearestPointOnSegment(headPoint, tailPoint, point);
			double currentDistance = currentPoint.distance(point);
			// Strict comparison keeps the earlier candidate on ties, the tail line first.
			if(currentDistance < distance) {
				distance = currentDistance;
				nearestPoint = currentPoint;
			}
		}
		return nearestPoint;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getQ1()
	 */
	@Override
	public double getQ1() {
		return q1;
	}

	/**
	 * Set the charge taken at point 1
	 * @param q1 the new Q1
	 */
	public void setQ1(double q1) {
		if(this.q1 != q1) {
			project.setAsModified(this, null);
		}
		this.q1 = q1;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint2()
	 */
	@Override
	public Point2D getPoint2() {
		return new Point2D.Double(point2.getX(), point2.getY());
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint2X()
	 */
	@Override
	public double getPoint2X() {
		return point2.getX();
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getPoint2Y()
	 */
	@Override
	public double getPoint2Y() {
		return point2.getY();
	}

	/**
	 * Set the coordinate of point 2 in user space
	 * @param point2 the coordinate of the point
	 */
	public void setPoint2(Point2D point2) {
		if(point2 == null) {
			throw new IllegalArgumentException("Point 2 must be not null");
		}
		if(this.point2.getX() != point2.getX() || this.point2.getY() != point2.getY()) {
			project.setAsModified(this, null);
		}
		this.point2.setLocation(point2);
	}

	/**
	 * Set the coordinate of point2 in user space
	 * @param x abscissa of point 2
	 * @param y ordinate of point 2
	 */
	public void setPoint2(double x, double y) {
		if(point2.getX() != x || point2.getY() != y) {
			project.setAsModified(this, null);
		}
		this.point2.setLocation(x, y);
	}

	/**
	 * Set the abscissa of point2 in user space
	 * @param x abscissa of point 2
	 */
	public void setPoint2X(double x) {
		if(point2.getX() != x) {
			project.setAsModified(this, null);
		}
		this.point2.setLocation(x, point2.getY());
	}

	/**
	 * Set the ordinate of point2 in user space
	 * @param y ordinate of point 2
	 */
	public void setPoint2Y(double y) {
		if(point2.getY() != y) {
			project.setAsModified(this, null);
		}
		this.point2.setLocation(point2.getX(), y);
	}

	/**
	 * @return true if abscissa of point2 has been manually entered
	 */
	@Override
	public boolean isPoint2XEntered() {
		return point2XEntered;
	}

	/**
	 * Set if abscissa of point2 has been manually entered
	 * @param point2XEntered true if abscissa of point2 has been manually entered
	 */
	@Override
	public void setPoint2XEntered(boolean point2XEntered) {
		if(this.point2XEntered != point2XEntered) {
			project.setAsModified(this, null);
		}
		this.point2XEntered = point2XEntered;
	}

	/**
	 * @return true if ordinate of point2 has been manually entered
	 */
	@Override
	public boolean isPoint2YEntered() {
		return point2YEntered;
	}

	/**
	 * Set if ordinate of point2 has been manually entered
	 * @param point2YEntered true if ordinate of point2 has been manually entered
	 */
	@Override
	public void setPoint2YEntered(boolean point2YEntered) {
		if(this.point2YEntered != point2YEntered) {
			project.setAsModified(this, null);
		}
		this.point2YEntered = point2YEntered;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getQ2()
	 */
	@Override
	public double getQ2() {
		return q2;
	}

	/**
	 * Set the charge taken at point 2
	 * @param q2 the new q2
	 */
	public void setQ2(double q2) {
		if(this.q2 != q2) {
			project.setAsModified(this, null);
		}
		this.q2 = q2;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#getAbsoluteQ()
	 */
	@Override
	public double getAbsoluteQ() {
		// Largest magnitude of the two end charges, sign ignored: q1 = -12 and q2 = 5 give 12.
		return Math.max(Math.abs(getQ1()), Math.abs(getQ2()));
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteSoilAction#getGraphicalBounds(evrilio.talren.business.paintinfo.PaintInfo)
	 */
	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return DistributedLoadUtils.getGraphicalBounds(this, paintInfo);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteSoilAction#getSelectionBounds(evrilio.talren.business.paintinfo.PaintInfo)
	 */
	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		// Without an explicit selection type, the whole load is selectable.
		return getSelectionBounds(paintInfo, DistributedLoadUtils.SelectionType.ALL_THE_DISTRIBUTED_LOAD);
	}

	/**
	 * Return the selection bounds according to the asked type of selection
	 * @param paintInfo the paint info to take into account
	 * @param selectionType the asked type of selection
	 * @return the selection bounds according to the asked type of selection
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, DistributedLoadUtils.SelectionType selectionType) {
		return DistributedLoadUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.RealLoad#getPaintName()
	 */
	@Override
	public String getPaintName() {
		return name;
	}

	/**
	 * Return a clone of the distributed load
	 * @param keepComments keep comments if true else don't
	 * @return a clone of the distributed load
	 */
	public RealDistributedLoad cloneDistributedLoad(boolean keepComments) {
		// Points go through setPoint1 and setPoint2, which copy the coordinates into the clone's
		// own Point2D objects, so the clone never shares a point with this load. The other fields
		// are assigned directly, without the modified notification of their setters.
		RealDistributedLoad distributedLoad = new RealDistributedLoad(name);
		distributedLoad.setPoint1(point1);
		distributedLoad.point1XEntered = point1XEntered;
		distributedLoad.point1YEntered = point1YEntered;
		distributedLoad.q1 = q1;
		distributedLoad.setPoint2(point2);
		distributedLoad.point2XEntered = point2XEntered;
		distributedLoad.point2YEntered = point2YEntered;
		distributedLoad.q2 = q2;
		distributedLoad.angle = angle;
		if(keepComments) {
			// Each comment is cloned with the new load as its owner. Without keepComments the
			// clone has no comments.
			distributedLoad.comments.addAll(comments, comment -> comment.cloneComment(distributedLoad));
		}
		return distributedLoad;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.RealLoad#getControls(evrilio.talren.business.control.ControlSet)
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds this load's checks to the given set and returns that same set, so the caller can
		// keep filling it.
		controlSet.addControl(new RealLoadEmptyNameError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1YError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2YError(this));
		controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMinError(this));
		controlSet.addControl(new RealDistributedLoadPoint1XOutsideXMaxError(this));
		controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMinError(this));
		controlSet.addControl(new RealDistributedLoadPoint2XOutsideXMaxError(this));
		controlSet.addControl(new RealDistributedLoadReversedPointsError(this));
		controlSet.addControl(new RealDistributedLoadPoint1NotOnSegmentError(this));
		controlSet.addControl(new RealDistributedLoadPoint2NotOnSegmentError(this));
		controlSet.addControl(new RealDistributedLoadNegativeAngleError(this));
 		return controlSet;
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.variability.VariabilityProvider#getAvailableParameters()
	 */
	@Override
	public Sequence<AvailableParameter> getAvailableParameters() {
		// Only the two end charges can be varied; the points and the angle are not offered as
		// parameters.
		return new SmartList<>(
				new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q1),
				new AvailableParameter(this, ParameterDescriptor.DISTRIBUTED_LOAD_Q2)
		);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.RealLoad#getThumbnailIcon()
	 */
	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("distributed_load_mini_icon.png");
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.control.Controllable#getClassName()
	 */
	@Override
	public String getClassName() {
		return Resource.getLabel("charge_repartie");
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteDistributedLoad#transformToFamily()
	 */
	@Override
	public LoadFamily<?, ?> transformToFamily() {
		return new DistributedLoadFamily(this);
	}

	/** 
	 * Importer from XML file of RealDistributedLoad objects
	 */
	public static class RealDistributedLoadImporter implements XMLImporter<RealDistributedLoad> {

		/* (non-Javadoc)
		 * @see evrilio.common.xml.XMLImporter#importFromXML(evrilio.common.xml.SmartElement, evrilio.common.xml.ReferenceContainer)
		 */
		@Override
		public RealDistributedLoad importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			RealDistributedLoad distributedLoad = new RealDistributedLoad(element.getAttributeValue2("name"));
			distributedLoad.importIdentityFromXML(element, referenceContainer);
			// Registered as the commentable reference before the comments are read, so each
			// comment importer can resolve the load it belongs to.
			referenceContainer.addReference("commentable", distributedLoad);
			for(SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				if(commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					// Without a type attribute, the comment is read as a standard comment
					type = StandardComment.class.getSimpleName();
				}
				// The type selects the comment class. A null result means the type is unknown;
				// such a comment is logged and dropped without failing the import.
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				if(comment != null) {
					distributedLoad.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			// Fields are written directly rather than through the setters, so importing makes none
			// of their setAsModified calls. Missing entered flags default to true, while q1, q2
			// and angle have no default.
			distributedLoad.point1.setLocation(XMLUtils.importPointFromXML(element.getChild2("point1")));
			distributedLoad.point1XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1XEntered", true);
			distributedLoad.point1YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point1YEntered", true);
			distributedLoad.q1 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q1");
			distributedLoad.point2.setLocation(XMLUtils.importPointFromXML(element.getChild2("point2")));
			distributedLoad.point2XEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2XEntered", true);
			distributedLoad.point2YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "point2YEntered", true);
			distributedLoad.q2 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "q2");
			distributedLoad.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			return distributedLoad;
		}

	}

	/**
	 * Restorator from XML file of RealDistributedLoad objects
	 */
	public static class RealDistributedLoadRestorator implements VariabilityProviderRestorator<RealDistributedLoad> {
		/* (non-Javadoc)
		 * @see evrilio.talren.business.variability.VariabilityProvider.VariabilityProviderRestorator#restoreFromXML(evrilio.common.xml.SmartElement, evrilio.common.xml.ReferenceContainer)
		 */
		@Override
		public RealDistributedLoad restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Finds the load by its providerIndex in the project; the cast throws
			// ClassCastException if that index holds another kind of load.
			return (RealDistributedLoad)((Project)referenceContainer.getReference("project")).getLoad(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}

	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteSoilAction#getAnchorForComments()
	 */
	@Override
	public Point2D getAnchorForComments() {
		// Midpoint of the two points: (0, 0) and (4, 2) give (2, 1).
		return new Point2D.Double((point1.getX() + point2.getX()) / 2.0, (point1.getY() + point2.getY()) / 2.0);
	}

	/* (non-Javadoc)
	 * @see evrilio.talren.business.soilaction.ConcreteSoilAction#getSegment()
	 */
	@Override
	public GenericSegment<? extends GenericPoint> getSegment() {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see evrilio.common.xml.XMLExportable#exportToXML(java.lang.String)
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The type attribute carries the runtime class name, so a subclass is written under its
		// own name.
		element.setAttribute2("type", this.getClass().getSimpleName());
		exportIdentityToXML(element);
		element.setAttribute2("name", name);
		for(Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		// Attribute and child names must match the ones read by RealDistributedLoadImporter, or
		// saved values will not load back.
		element.addContent2(XMLUtils.exportToXML(point1, "point1"));
		element.setAttribute2("point1XEntered", point1XEntered);
		element.setAttribute2("point1YEntered", point1YEntered);
		element.setAttribute2("q1", q1);
		element.addContent2(XMLUtils.exportToXML(point2, "point2"));
		element.setAttribute2("point2XEntered", point2XEntered);
		element.setAttribute2("point2YEntered", point2YEntered);
		element.setAttribute2("q2", q2);
		element.setAttribute2("angle", angle);
		return element;
	}
}
