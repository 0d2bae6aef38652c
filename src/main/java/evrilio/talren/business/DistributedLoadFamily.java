/*
 * Defines a family of distributed loads whose members are generated by index rather than stored:
 * each virtual member built by createMember reads its name, two points, two intensities and angle
 * from the family's operators at that index, so a change to an operator shows up in every member.
 * Flags recording whether each point coordinate was entered sit beside the operators; they are
 * copied from a real load, checked by the controls and carried through XML. The family registers
 * its validation controls, places its comments at the midpoint of the two initial points, and
 * exports and re-imports its whole state through the nested importer.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint1YError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2XError;
import evrilio.talren.business.control.ConcreteDistributedLoadEmptyPoint2YError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DistributedLoadFamilyNegativeAngleError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1NotOnSegmentError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1XOutsideXMaxError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint1XOutsideXMinError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2NotOnSegmentError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2XOutsideXMaxError;
import evrilio.talren.business.control.DistributedLoadFamilyPoint2XOutsideXMinError;
import evrilio.talren.business.control.DistributedLoadFamilyReversedPointsError;
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Family of distributed loads.
 */
public class DistributedLoadFamily extends LoadFamily<DistributedLoadFamily, VirtualDistributedLoad> implements DistributedLoad, XMLExportable<DistributedLoadFamily, DistributedLoadFamily.DistributedLoadFamilyImporter> {
	/**
	 * Operator producing the first end point of each member; its initial point also drives comment
	 * placement, and its content is overwritten on XML import.
	 */
	private final PointOperator point1Operator = new PointOperator(new Point2D.Double(), 1, 0, this, Resource.getLabel("emplacement_surcharge_gauche"));
	/**
	 * Whether the X of the first point counts as entered; the setter keeps the project's modified
	 * state in step, but the constructor and the importer write the field directly without marking
	 * the project.
	 */
	private boolean point1XEntered = false;
	private boolean point1YEntered = false;
	/**
	 * Operator for the first intensity, read by each virtual member's getQ1 through getValue2 with
	 * that member's index.
	 */
	private final DoubleOperator q1Operator = new DoubleOperator(0, this, Resource.getLabel("valeur_surcharge_gauche"));
	/**
	 * Operator for the second end point, built like point1Operator apart from its label.
	 */
	private final PointOperator point2Operator = new PointOperator(new Point2D.Double(), 1, 0, this, Resource.getLabel("emplacement_surcharge_droite"));
	private boolean point2XEntered = false;
	private boolean point2YEntered = false;
	/**
	 * Operator for the second intensity, serving getQ2 the same way q1Operator serves getQ1.
	 */
	private final DoubleOperator q2Operator = new DoubleOperator(0, this, Resource.getLabel("valeur_surcharge_droite"));

	/**
	 * Builds a family with the default name schema and default operators; the XML importer starts
	 * from this and then overwrites every operator and flag.
	 */
	public DistributedLoadFamily() {
		super(Resource.getLabel("schema_famille_surcharges_reparties"));
	}

	public DistributedLoadFamily(RealDistributedLoad realDistributedLoad) {
		this();
		// Member names are built from the real load's name plus a " %n" marker, and each member's
		// name is then produced by nameOperator.getString at its index.
		nameOperator.setSchema(realDistributedLoad.getName() + " %n");
		// Each operator takes its initial value from the real load and the entered flags are
		// copied as they are, so the new family starts from that load's settings.
		point1Operator.setInitialPoint(realDistributedLoad.getPoint1());
		point1XEntered = realDistributedLoad.isPoint1XEntered();
		point1YEntered = realDistributedLoad.isPoint1YEntered();
		q1Operator.setInitialValue(realDistributedLoad.getQ1());
		point2Operator.setInitialPoint(realDistributedLoad.getPoint2());
		point2XEntered = realDistributedLoad.isPoint2XEntered();
		point2YEntered = realDistributedLoad.isPoint2YEntered();
		q2Operator.setInitialValue(realDistributedLoad.getQ2());
		// angleOperator, like nameOperator, comments and project, is inherited rather than
		// declared in this class.
		angleOperator.setInitialValue(realDistributedLoad.getAngle());
		// reprendre les commentaires
		comments.addAll(realDistributedLoad.getComments(), comment -> comment.cloneComment(this));
	}

	public PointOperator getPoint1Operator() {
		return point1Operator;
	}

	@Override
	public boolean isPoint1XEntered() {
		return point1XEntered;
	}

	@Override
	public void setPoint1XEntered(boolean point1XEntered) {
		// Marks the project as modified only when the flag really changes, so setting the same
		// value again leaves the project untouched; the field is assigned in both cases.
		if (this.point1XEntered != point1XEntered) {
			project.setAsModified(this, null);
		}
		this.point1XEntered = point1XEntered;
	}

	@Override
	public boolean isPoint1YEntered() {
		return point1YEntered;
	}

	@Override
	public void setPoint1YEntered(boolean point1YEntered) {
		// Same change-only modification rule as setPoint1XEntered.
		if (this.point1YEntered != point1YEntered) {
			project.setAsModified(this, null);
		}
		this.point1YEntered = point1YEntered;
	}

	public DoubleOperator getQ1Operator() {
		return q1Operator;
	}

	public PointOperator getPoint2Operator() {
		return point2Operator;
	}

	@Override
	public boolean isPoint2XEntered() {
		return point2XEntered;
	}

	@Override
	public void setPoint2XEntered(boolean point2XEntered) {
		// Same change-only modification rule as setPoint1XEntered.
		if (this.point2XEntered != point2XEntered) {
			project.setAsModified(this, null);
		}
		this.point2XEntered = point2XEntered;
	}

	@Override
	public boolean isPoint2YEntered() {
		return point2YEntered;
	}

	@Override
	public void setPoint2YEntered(boolean point2YEntered) {
		// Same change-only modification rule as setPoint1XEntered.
		if (this.point2YEntered != point2YEntered) {
			project.setAsModified(this, null);
		}
		this.point2YEntered = point2YEntered;
	}

	public DoubleOperator getQ2Operator() {
		return q2Operator;
	}

	@Override
	protected VirtualDistributedLoad createMember(final int index) {
		// The anonymous member keeps only its index and stores no values of its own; every getter
		// queries the family's operators on each call, so later operator edits are reflected.
		return new VirtualDistributedLoad(index) {
			@Override
			public String getName() {
				return nameOperator.getString(this.index);
			}

			@Override
			public Point2D getPoint1() {
				return point1Operator.getPoint(this.index);
			}

			@Override
			public double getQ1() {
				return q1Operator.getValue2(this.index);
			}

			@Override
			public Point2D getPoint2() {
				return point2Operator.getPoint(this.index);
			}

			@Override
			public double getQ2() {
				return q2Operator.getValue2(this.index);
			}

			@Override
			public double getAngle() {
				return angleOperator.getValue2(this.index);
			}

			@Override
			public DistributedLoadFamily getFamily() {
				// Returns the enclosing family instance, not the member itself.
				return DistributedLoadFamily.this;
			}
		};
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds thirteen checks in a fixed order to the caller's set and returns that same set, so
		// controls from several objects can be accumulated in one set.
		controlSet.addControl(new LoadFamilyEmptyNameError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint1YError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2XError(this));
		controlSet.addControl(new ConcreteDistributedLoadEmptyPoint2YError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint1XOutsideXMinError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint1XOutsideXMaxError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint2XOutsideXMinError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint2XOutsideXMaxError(this));
		controlSet.addControl(new DistributedLoadFamilyReversedPointsError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint1NotOnSegmentError(this));
		controlSet.addControl(new DistributedLoadFamilyPoint2NotOnSegmentError(this));
		controlSet.addControl(new DistributedLoadFamilyNegativeAngleError(this));
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_surcharges_reparties");
	}

	@Override
	public Point2D getAnchorForComments() {
		// Comments sit at the midpoint of the two initial points; for example initial points (0,
		// 0) and (4, 2) give (2, 1), and the points of individual members are not considered.
		return new Point2D.Double((getPoint1Operator().getInitialPointX() + getPoint2Operator().getInitialPointX()) / 2, (getPoint1Operator().getInitialPointY() + getPoint2Operator().getInitialPointY()) / 2);
	}

	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name is written as the type attribute; every attribute and child name
		// written here must match the ones read back in DistributedLoadFamilyImporter.
		element.setAttribute2("type", getClass().getSimpleName());
		exportIdentityToXML(element);
		element.setAttribute2("size", size);
		element.addContent2(nameOperator, "nameOperator");
		element.addContent2(point1Operator, "point1Operator");
		element.setAttribute2("point1XEntered", point1XEntered);
		element.setAttribute2("point1YEntered", point1YEntered);
		element.addContent2(q1Operator, "q1Operator");
		element.addContent2(point2Operator, "point2Operator");
		element.setAttribute2("point2XEntered", point2XEntered);
		element.setAttribute2("point2YEntered", point2YEntered);
		element.addContent2(q2Operator, "q2Operator");
		element.addContent2(angleOperator, "angleOperator");
		// Each comment becomes its own comment child, written in list order.
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		return element;
	}

	public static class DistributedLoadFamilyImporter implements XMLImporter<DistributedLoadFamily> {
		@Override
		public DistributedLoadFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			DistributedLoadFamily distributedLoadFamily = new DistributedLoadFamily();
			distributedLoadFamily.importIdentityFromXML(element, referenceContainer);
			// size is assigned straight from the attribute, bypassing any setter.
			distributedLoadFamily.size = element.getAttributeValue2(INTEGER, "size");
			// The family is registered under "family" before any operator child is read, and the
			// operator imports receive this same container.
			referenceContainer.addReference("family", distributedLoadFamily);
			// Operators are restored through setFrom on the final fields rather than replaced, so
			// the instances that virtual members read from stay the same.
			distributedLoadFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer));
			distributedLoadFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer));
			// Registered as "commentable" before the comments are imported through the same
			// container.
			referenceContainer.addReference("commentable", distributedLoadFamily);
			for (SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment element without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// A null result means the comment type was not recognised; that comment is logged
				// and dropped while the rest of the import goes on.
				if (comment != null) {
					distributedLoadFamily.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			// Point and intensity operators are read after the comments; each child is fetched by
			// its name, as written by exportToXML.
			distributedLoadFamily.point1Operator.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("point1Operator"), referenceContainer));
			distributedLoadFamily.point1XEntered = element.getAttributeValue2(BOOLEAN, "point1XEntered");
			distributedLoadFamily.point1YEntered = element.getAttributeValue2(BOOLEAN, "point1YEntered");
			distributedLoadFamily.q1Operator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("q1Operator"), referenceContainer));
			distributedLoadFamily.point2Operator.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("point2Operator"), referenceContainer));
			distributedLoadFamily.point2XEntered = element.getAttributeValue2(BOOLEAN, "point2XEntered");
			distributedLoadFamily.point2YEntered = element.getAttributeValue2(BOOLEAN, "point2YEntered");
			distributedLoadFamily.q2Operator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("q2Operator"), referenceContainer));
			return distributedLoadFamily;
		}
	}
}
