/*
 * Defines a family of anchors in which each per-anchor property is held by an operator that
 * returns a value for a member index, plus two family-wide settings (the Qs origin and whether Rqs
 * is derived from Qs and alpha) that all members share. Members are created as anonymous
 * VirtualAnchor instances whose getters read the family's operators at their own index on every
 * call. A family can start from defaults or be seeded from a RealAnchor, whose values become the
 * operators' initial values. The family adds its validation controls to a ControlSet and writes
 * itself to XML; the nested importer reads back the same named children and attributes.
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
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.AnchorFamilyNullAngleWarning;
import evrilio.talren.business.control.AnchorFamilyNullLengthError;
import evrilio.talren.business.control.AnchorFamilyNullTrWarning;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * A group of anchors defined by formula and which have a common input method
 */
public class AnchorFamily extends ReinforcementFamily<AnchorFamily, VirtualAnchor> implements ConcreteAnchor, XMLExportable<AnchorFamily, AnchorFamily.AnchorFamilyImporter> {

	/**
	 * Creates a family of anchors
	 */
	public AnchorFamily() {
		// The field initialisers for the length and rule operators run right after this super
		// call, so they already exist in the rest of the body; rqsOperator is final with no
		// initialiser, so this constructor must assign it.
		super(Resource.getLabel("schema_famille_tirants"));
		// Import the qsOrigin from the first existing anchor in the project
		this.qsOrigin = this.project.getReinforcements().stream().filter(ConcreteAnchor.class::isInstance)
				.map(anchor -> ((ConcreteAnchor) anchor).getQsOrigin()).findFirst().orElse(QsOrigin.CURVES);
		// Rqs starts as an entered value, not one derived from Qs and alpha, and its operator
		// starts at 0.
		this.rqsCalculatedFromQsAndAlpha = false;
		this.rqsOperator = new DoubleOperator(0, this, Resource.getLabel("rqs_tirant2"));
	}
	
	/**
	 * Creates a new anchor family based on an existing anchor
	 * @param realAnchor  the real anchor on which we base the new family (can't be null)
	 */
	public AnchorFamily(RealAnchor realAnchor) {
		// Runs the default constructor first so every operator exists and the Qs origin lookup has
		// run; each line below then overwrites a default with the real anchor's data.
		this();
		// The schema is the real anchor's name, a space and %n; members get their names from this
		// schema through nameOperator.getString with their index.
		this.nameOperator.setSchema(realAnchor.getName() + " " + "%n");
		this.pointOperator.setInitialPoint(realAnchor.getPoint());
		// The entered flags are copied as they are, so a coordinate the real anchor left unentered
		// stays unentered for the family.
		this.pointXEntered = realAnchor.isPointXEntered();
		this.pointYEntered = realAnchor.isPointYEntered();
		this.horizontalSpacingOperator.setInitialValue(realAnchor.getHorizontalSpacing());
		this.angleOperator.setInitialValue(realAnchor.getAngle());
		this.spreadBaseWidthOperator.setInitialValue(realAnchor.getSpreadBaseWidth());
		this.spreadAngleOperator.setInitialValue(realAnchor.getSpreadAngle());
		this.trOperator.setInitialValue(realAnchor.getTr());
		// Each comment is cloned with this family as its new owner instead of being shared with
		// the real anchor.
		this.comments.addAll(realAnchor.getComments(), comment -> comment.cloneComment(this));
		this.ungroutedLengthOperator.setInitialValue(realAnchor.getUngroutedLength());
		this.groutedLengthOperator.setInitialValue(realAnchor.getGroutedLength());
		this.calculationRuleOperator.setInitialValue(realAnchor.getCalculationRule());
		// These two settings are plain fields rather than operators, so every member of the family
		// reports the same value.
		this.qsOrigin = realAnchor.getQsOrigin();
		this.rqsCalculatedFromQsAndAlpha = realAnchor.isRqsCalculatedFromQsAndAlpha();
		this.rqsOperator.setInitialValue(realAnchor.getRqs());
	}

	public DoubleOperator getUngroutedLengthOperator() {
		return ungroutedLengthOperator;
	}

	public DoubleOperator getGroutedLengthOperator() {
		return groutedLengthOperator;
	}

	public EnumOperator<AnchorCalculationRule> getCalculationRuleOperator() {
		return calculationRuleOperator;
	}

	@Override
	public QsOrigin getQsOrigin() {
		return qsOrigin;
	}

	@Override
	public void setQsOrigin(QsOrigin qsOrigin) {
		// Null is rejected before any state changes, so this setter never leaves qsOrigin null.
		if (qsOrigin == null) {
			throw new IllegalArgumentException("Qs origin must be not null");
		}
		// The project is marked modified only when the value really changes; setting the same
		// origin again leaves it untouched.
		if (this.qsOrigin != qsOrigin) {
			project.setAsModified(this, null);
		}
		this.qsOrigin = qsOrigin;
	}

	public boolean isRqsCalculatedFromQsAndAlpha() {
		return rqsCalculatedFromQsAndAlpha;
	}

	public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha) {
		// As with the Qs origin, only a real change marks the project modified.
		if (this.rqsCalculatedFromQsAndAlpha != rqsCalculatedFromQsAndAlpha) {
			project.setAsModified(this, null);
		}
		this.rqsCalculatedFromQsAndAlpha = rqsCalculatedFromQsAndAlpha;
	}

	public DoubleOperator getRqsOperator() {
		return rqsOperator;
	}

	/**
	 * Each member is a live view: its getters query the family's operators with the member's index
	 * on every call, so editing an operator changes all existing members without recreating them.
	 * For index 2, getAngle returns angleOperator.getValue2(2).
	 */
	@Override
	protected VirtualAnchor createMember(int index) {
		return new VirtualAnchor(index) {

			@Override
			public String getName() {
				return nameOperator.getString(index);
			}

			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(index);
			}

			@Override
			public double getHorizontalSpacing() {
				return horizontalSpacingOperator.getValue2(index);
			}

			@Override
			public double getAngle() {
				return angleOperator.getValue2(index);
			}

			@Override
			public double getSpreadBaseWidth() {
				return spreadBaseWidthOperator.getValue2(index);
			}

			@Override
			public double getSpreadAngle() {
				return spreadAngleOperator.getValue2(index);
			}

			@Override
			public double getTr() {
				return trOperator.getValue2(index);
			}

			@Override
			public double getUngroutedLength() {
				return ungroutedLengthOperator.getValue2(index);
			}

			@Override
			public double getGroutedLength() {
				return groutedLengthOperator.getValue2(index);
			}

			@Override
			public AnchorCalculationRule getCalculationRule() {
				// The enum operator is read with getValue, which returns the rule itself rather
				// than a number.
				return calculationRuleOperator.getValue(index);
			}

			@Override
			public QsOrigin getQsOrigin() {
				// The Qs origin and the Rqs flag are read from the family's fields, not stored per
				// member, so changing them on the family affects every member at once.
				return qsOrigin;
			}

			public boolean isRqsCalculatedFromQsAndAlpha() {
				return rqsCalculatedFromQsAndAlpha;
			}

			@Override
			public double getRqs() {
				return rqsOperator.getValue2(index);
			}

			@Override
			public AnchorFamily getFamily() {
				// Returns the enclosing family instance, through which a member reaches the
				// family's operators and settings.
				return AnchorFamily.this;
			}

		};
	}

	/**
	 * Adds nine checks to the given set and returns that same set, so one set can be passed along
	 * and filled by several objects; the checks cover the name, point coordinates and X bounds,
	 * angle, horizontal spacing, length and Tr.
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
		controlSet.addControl(new AnchorFamilyNullAngleWarning(this));
		controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
		controlSet.addControl(new AnchorFamilyNullLengthError(this));
		controlSet.addControl(new AnchorFamilyNullTrWarning(this));
		return controlSet;
	}

	@Override
	public String getClassName() {
		return Resource.getLabel("famille_tirants");
	}

	/**
	 * Writes each operator as a named child and each scalar setting as an attribute; the importer
	 * looks each one up by the same name, so renaming one side alone breaks loading.
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", this.getClass().getSimpleName()); // Mandatory to know which to instantiate when importing
		exportIdentityToXML(element);
		element.setAttribute2("size", size);
		element.addContent2(nameOperator, "nameOperator");
		element.addContent2(pointOperator, "pointOperator");
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.addContent2(horizontalSpacingOperator, "horizontalSpacingOperator");
		element.addContent2(angleOperator, "angleOperator");
		element.addContent2(spreadBaseWidthOperator, "spreadBaseWidthOperator");
		element.addContent2(spreadAngleOperator, "spreadAngleOperator");
		element.addContent2(trOperator, "trOperator");
		// Comments are written as repeated children all named comment, which the importer reads
		// back as a list in the same order.
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		element.addContent2(ungroutedLengthOperator, "ungroutedLengthOperator");
		element.addContent2(groutedLengthOperator, "groutedLengthOperator");
		element.addContent2(calculationRuleOperator, "calculationRuleOperator");
		element.setAttribute2("qsOrigin", qsOrigin);
		element.setAttribute2("rqsCalculatedFromQsAndAlpha", rqsCalculatedFromQsAndAlpha);
		element.addContent2(rqsOperator, "rqsOperator");
		return element;
	}

	/**
	 * Lengths default to 0 and the rule to LENGTH_GROUT_PRORATA until set from a real anchor or
	 * from XML.
	 */
	private final DoubleOperator ungroutedLengthOperator = new DoubleOperator(0, this, Resource.getLabel("longueur_non_scellee_tirant"));
	private final DoubleOperator groutedLengthOperator = new DoubleOperator(0, this, Resource.getLabel("longueur_scellee_tirant"));
	private final EnumOperator<AnchorCalculationRule> calculationRuleOperator = new EnumOperator<AnchorCalculationRule>(AnchorCalculationRule.LENGTH_GROUT_PRORATA, this, Resource.getLabel("regle_calcul_tirant"));
	/**
	 * Family-wide settings shared by every member; every constructor path sets qsOrigin, and
	 * rqsOperator is final and assigned in the default constructor.
	 */
	private QsOrigin qsOrigin;
	private boolean rqsCalculatedFromQsAndAlpha;
	private final DoubleOperator rqsOperator;

	public static class AnchorFamilyImporter implements XMLExportable.XMLImporter<AnchorFamily> {

		@Override
		public AnchorFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// The default constructor runs first, including its Qs origin lookup in the current
			// project; the imported value replaces that result further down.
			AnchorFamily anchorFamily =  new AnchorFamily();
			anchorFamily.importIdentityFromXML(element, referenceContainer);
			anchorFamily.size = element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
			// The family is registered under the key family before its operator children are read,
			// so any lookup of that key while importing them finds this instance.
			referenceContainer.addReference("family", anchorFamily);
			// Each operator is imported as a new object and copied into the family's existing
			// final operator through setFrom, keeping the instances the constructor created.
			anchorFamily.nameOperator.setFrom(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer));
			anchorFamily.pointOperator.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), referenceContainer));
			anchorFamily.pointXEntered = element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
			anchorFamily.pointYEntered = element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
			anchorFamily.horizontalSpacingOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("horizontalSpacingOperator"), referenceContainer));
			anchorFamily.angleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer));
			anchorFamily.spreadBaseWidthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadBaseWidthOperator"), referenceContainer));
			anchorFamily.spreadAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadAngleOperator"), referenceContainer));
			anchorFamily.trOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("trOperator"), referenceContainer));
			// Registered under commentable before the comments are read, in the same way as the
			// family key.
			referenceContainer.addReference("commentable", anchorFamily);
			for (SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment element without a type attribute is read as a StandardComment.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName(); // Default value when no type attribute is present
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// An unknown comment type yields null; that comment is logged as a warning and
				// dropped, and the import goes on.
				if (comment != null) {
					anchorFamily.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			anchorFamily.ungroutedLengthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("ungroutedLengthOperator"), referenceContainer));
			anchorFamily.groutedLengthOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("groutedLengthOperator"), referenceContainer));
			// The enum operator needs an importer bound to AnchorCalculationRule so the stored
			// values can be turned back into that enum.
			anchorFamily.calculationRuleOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(AnchorCalculationRule.class).importFromXML(element.getChild2("calculationRuleOperator"), referenceContainer));
			anchorFamily.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
			anchorFamily.rqsCalculatedFromQsAndAlpha = element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rqsCalculatedFromQsAndAlpha");
			anchorFamily.rqsOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("rqsOperator"), referenceContainer));
			return anchorFamily;
		}
		
	}

}
