/*
 * Models a nail reinforcement: on top of the inherited position, angle, spacing and comments it
 * holds the nail's length, resistance values, calculation modes and an ordered list of variable
 * shear values. Every setter reports a real change to the owning project before storing the value.
 * exportToXML writes each field as an attribute and the comments and shear values as child
 * elements. RealNailImporter reads the same names back into a freshly constructed nail, and
 * cloneNail copies a nail the same way into another project. getControls and
 * getAvailableParameters expose the nail to validation and variability, and RealNailRestorator
 * resolves a nail again by its index in the project.
 */
package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Comment;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealNailNegativeAngleWarning;
import evrilio.talren.business.control.RealNailNegativeImposedShearError;
import evrilio.talren.business.control.RealNailNegativeTrWarning;
import evrilio.talren.business.control.RealNailNullBarDiameterWarning;
import evrilio.talren.business.control.RealNailNullEiWarning;
import evrilio.talren.business.control.RealNailNullElasticalLimitWarning;
import evrilio.talren.business.control.RealNailNullEquivalentRadiusWarning;
import evrilio.talren.business.control.RealNailNullLengthError;
import evrilio.talren.business.control.RealNailNullPlasticizationMomentWarning;
import evrilio.talren.business.control.RealNailNullRscError;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;

/**
 * Inherited state (point, angle, horizontal spacing, spread, tr, comments, name, project) is read
 * and written directly here, so the importer, cloneNail and exportToXML must each list every field
 * by hand; a field added to this class has to be added to all three or it is silently lost on save
 * or copy.
 */
public class RealNail extends RealReinforcement implements CompiledNail, ConcreteNail, XMLExportable<RealNail, RealNail.RealNailImporter>, VariabilityProvider<RealNail, RealNail.RealNailRestorator> {
	public static class RealNailImporter implements XMLExportable.XMLImporter<RealNail> {
		/**
		 * Builds the nail through the public constructor, which fills defaults and reads the
		 * current project, and then overwrites every persisted field from the element's attributes
		 * and children, so any attribute the file lacks keeps its constructor default only where
		 * no other default is given here.
		 */
		public RealNail importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			RealNail nail = new RealNail(element.<String> getAttributeValue2("name"));
			nail.importIdentityFromXML(element, referenceContainer);
			// adding point and point info
			nail.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
			// A missing pointXEntered or pointYEntered attribute reads as true, so a file without
			// these flags loads with both coordinates treated as entered.
			nail.pointXEntered = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
			nail.pointYEntered = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
			nail.horizontalSpacing = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
			nail.angle = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			nail.spreadBaseWidth = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			nail.spreadAngle = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
			nail.tr = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
			// adding nail comments
			referenceContainer.addReference("commentable", nail);
			String type;
			for (SmartElement commentElement : element.<SmartElement> getChildren2("comment")) {
				// A comment element without a type attribute is read as a StandardComment, the
				// simple class name being the key passed to AutomaticXMLImporter.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.<String> getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}
				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				// An unrecognised comment type yields null; it is logged and skipped so one bad
				// comment does not abort loading the whole nail.
				if (comment != null) {
					nail.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}
			// adding nail other data
			nail.length = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "length");
			nail.trPrecalculated = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
			nail.barDiameter = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "barDiameter");
			nail.elasticalLimit = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "elasticalLimit");
			nail.qsOrigin = element.<QsOrigin> getAttributeValue2(QsOrigin.class, "qsOrigin");
			nail.rscCalculatedWithQs = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
			nail.equivalentRadius = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "equivalentRadius");
			nail.rsc = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "rsc");
			nail.calculationRule = element.<NailCalculationRule> getAttributeValue2(NailCalculationRule.class, "calculationRule");
			nail.variableShear = element.<Boolean> getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
			nail.imposedShear = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "imposedShear");
			// Registered under "nail" before the variable shear values are read, so their
			// importers can find the owning nail through the container.
			referenceContainer.addReference("nail", nail);
			// adding nail variable shear values
			// <variableShearValue>
			nail.variableShearValues.clear();
			for (SmartElement variableShearValueElement : element.<SmartElement> getChildren2("variableShearValue")) {
				String type2;
				// As with comments, an element without a type falls back to
				// StandardVariableShearValue, and unknown types are logged and dropped, so the
				// loaded list can be shorter than the saved one.
				if (variableShearValueElement.attributeExists2("type")) {
					type2 = variableShearValueElement.<String> getAttributeValue2("type");
				} else {
					type2 = StandardVariableShearValue.class.getSimpleName();
				}
				VariableShearValue variableShearValue = AutomaticXMLImporter.instance(VariableShearValue.class).importFromXML(type2, variableShearValueElement, referenceContainer);
				if (variableShearValue != null) {
					nail.variableShearValues.add(variableShearValue);
				} else {
					Common.getLogger().warn("Unknown type of variable shear value found (" + type2 + ")");
				}
			}
			// </variableShearValue>
			// adding other nail data
			nail.tensileCalculationMode = element.<CalculationMode> getAttributeValue2(CalculationMode.class, "tensileCalculationMode");
			nail.plasticizationMoment = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "plasticizationMoment");
			nail.ei = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "ei");
			nail.shearCalculationMode = element.<CalculationMode> getAttributeValue2(CalculationMode.class, "shearCalculationMode");
			nail.criticalAngle = element.<Double> getAttributeValue2(XMLExportablePrototype.DOUBLE, "criticalAngle");
			// Unlike the other attributes read here, material has an explicit default, so files
			// written without it load as STEEL.
			nail.material = element.getAttributeValue2(NailMaterial.class, "material", NailMaterial.STEEL);
			// returning nail
			return nail;
		}
	}

	public static class RealNailRestorator implements VariabilityProvider.VariabilityProviderRestorator<RealNail> {
		public RealNail restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
			// Looks the nail up by its position among the project's reinforcements, using the
			// "project" reference that must already be in the container; the cast throws
			// ClassCastException if that position holds another kind of reinforcement.
			return (RealNail) referenceContainer.<Project> getReference("project").getReinforcement(element.<Integer> getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
	}

	/**
	 * Distance from the head point to the tail along the nail's angle, used by getTailPoint and
	 * checked by RealNailNullLengthError.
	 */
	private double length = 0.0;
	private boolean trPrecalculated = false;
	private double barDiameter = 0.0;
	private double elasticalLimit = 0.0;
	/**
	 * Never null once constructed, since setQsOrigin rejects null and the constructor always
	 * assigns it.
	 */
	private QsOrigin qsOrigin;
	private boolean rscCalculatedWithQs;
	private double equivalentRadius;
	private double rsc;
	private NailCalculationRule calculationRule;
	private boolean variableShear;
	private double imposedShear;
	/**
	 * Ordered; the position of each value in this list is what export writes and what
	 * switchVariableShearValues changes, so the list is cleared and refilled rather than replaced.
	 */
	private final List2<VariableShearValue> variableShearValues;
	private CalculationMode tensileCalculationMode;
	private double plasticizationMoment;
	private double ei;
	private CalculationMode shearCalculationMode;
	private double criticalAngle;
	private NailMaterial material;

	/**
	 * New nails take their qsOrigin from the first compiled nail already in the current project so
	 * all nails start consistent, falling back to CURVES when there is none; this reads the global
	 * project even when the nail is later attached to another one.
	 */
	public RealNail(String name) {
		super(name);
		if (ProjectUtils.getProject().getCompiledReinforcementCount(CompiledNail.class) > 0) {
			qsOrigin = ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class).getFirst().getQsOrigin();
		} else {
			qsOrigin = QsOrigin.CURVES;
		}
		rscCalculatedWithQs = true;
		equivalentRadius = 0.0;
		rsc = 0.0;
		calculationRule = NailCalculationRule.TCAL_CIMP;
		variableShear = false;
		imposedShear = 0.0;
		variableShearValues = new SmartList<VariableShearValue>();
		// Starts with eleven zero shear values, each told its own index 0 to 10 and this nail as
		// owner.
		for (int i = 0; i < 11; i++) {
			variableShearValues.add(new StandardVariableShearValue(this, i, 0.0));
		}
		tensileCalculationMode = CalculationMode.EXTERNAL;
		plasticizationMoment = 0.0;
		ei = 0.0;
		shearCalculationMode = CalculationMode.EXTERNAL;
		criticalAngle = 5.0;
		material = NailMaterial.STEEL;
	}

	/**
	 * The angle is held in degrees and converted to radians; the tail lies length units back from
	 * the head. For example head (10, 5) with length 4 gives tail (6, 5) at angle 0 and about (10,
	 * 1) at angle 90.
	 */
	public Point2D getTailPoint() {
		return new Point2D.Double(
				point.getX() - length * Math.cos(angle / 180.0 * Math.PI),
				point.getY() - length * Math.sin(angle / 180.0 * Math.PI));
	}

	public double getLength() {
		return length;
	}

	/**
	 * As in the other setters, the project is only marked as modified when the new value differs
	 * from the stored one, so re-setting the same value does not flag unsaved changes.
	 */
	public void setLength(double length) {
		if (this.length != length) {
			project.setAsModified(this, null);
		}
		this.length = length;
	}

	public boolean isTrPrecalculated() {
		return trPrecalculated;
	}

	public void setTrPrecalculated(boolean trPrecalculated) {
		if (this.trPrecalculated != trPrecalculated) {
			project.setAsModified(this, null);
		}
		this.trPrecalculated = trPrecalculated;
	}

	public double getBarDiameter() {
		return barDiameter;
	}

	public void setBarDiameter(double barDiameter) {
		if (this.barDiameter != barDiameter) {
			project.setAsModified(this, null);
		}
		this.barDiameter = barDiameter;
	}

	public double getElasticalLimit() {
		return elasticalLimit;
	}

	public void setElasticalLimit(double elasticalLimit) {
		if (this.elasticalLimit != elasticalLimit) {
			project.setAsModified(this, null);
		}
		this.elasticalLimit = elasticalLimit;
	}

	public QsOrigin getQsOrigin() {
		return qsOrigin;
	}

	/**
	 * Null is rejected before the comparison, keeping the non-null invariant that the calculation
	 * code and export rely on.
	 */
	public void setQsOrigin(QsOrigin qsOrigin) {
		if (qsOrigin == null) {
			throw new IllegalArgumentException("Qs origin must be not null");
		}
		if (this.qsOrigin != qsOrigin) {
			project.setAsModified(this, null);
		}
		this.qsOrigin = qsOrigin;
	}

	public boolean isRscCalculatedWithQs() {
		return rscCalculatedWithQs;
	}

	public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
		if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
			project.setAsModified(this, null);
		}
		this.rscCalculatedWithQs = rscCalculatedWithQs;
	}

	public double getEquivalentRadius() {
		return equivalentRadius;
	}

	public void setEquivalentRadius(double equivalentRadius) {
		if (this.equivalentRadius != equivalentRadius) {
			project.setAsModified(this, null);
		}
		this.equivalentRadius = equivalentRadius;
	}

	public double getRsc() {
		return rsc;
	}

	public void setRsc(double rsc) {
		if (this.rsc != rsc) {
			project.setAsModified(this, null);
		}
		this.rsc = rsc;
	}

	public NailCalculationRule getCalculationRule() {
		return calculationRule;
	}

	/**
	 * Same pattern as setQsOrigin: null is refused, and only a differing rule marks the project
	 * modified.
	 */
	public void setCalculationRule(NailCalculationRule calculationRule) {
		if (calculationRule == null) {
			throw new IllegalArgumentException("Calculation rule must be not null");
		}
		if (this.calculationRule != calculationRule) {
			project.setAsModified(this, null);
		}
		this.calculationRule = calculationRule;
	}

	public boolean isVariableShear() {
		return variableShear;
	}

	public void setVariableShear(boolean variableShear) {
		if (this.variableShear != variableShear) {
			project.setAsModified(this, null);
		}
		this.variableShear = variableShear;
	}

	public double getImposedShear() {
		return imposedShear;
	}

	public void setImposedShear(double imposedShear) {
		if (this.imposedShear != imposedShear) {
			project.setAsModified(this, null);
		}
		this.imposedShear = imposedShear;
	}

	public Sequence<VariableShearValue> getVariableShearValues() {
		return variableShearValues.cloneSequence();
	}

	/**
	 * Valid indexes run from 0 to getVariableShearValueCount() minus one; after construction that
	 * is eleven entries, after an import it is however many were read.
	 */
	public VariableShearValue getVariableShearValue(int index) {
		return variableShearValues.get(index);
	}

	public int getVariableShearValueCount() {
		return variableShearValues.size();
	}

	/**
	 * Swaps two neighbouring values in the list and always marks the project modified; both must
	 * belong to this nail and sit at adjacent positions, in either order.
	 */
	public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2) {
		// checking arguments
		if (variableShearValue1 == null) {
			throw new IllegalArgumentException("Variable shear value 1 must be not null");
		}
		if (variableShearValue2 == null) {
			throw new IllegalArgumentException("Variable shear value 2 must be not null");
		}
		if (!variableShearValues.contains(variableShearValue1)) {
			throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail");
		}
		if (!variableShearValues.contains(variableShearValue2)) {
			throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail");
		}
		int variableShearValue1Index = variableShearValues.indexOf(variableShearValue1);
		int variableShearValue2Index = variableShearValues.indexOf(variableShearValue2);
		// Passing the same value twice gives equal indexes, which fails both tests and is rejected
		// as not contiguous.
		if ((variableShearValue1Index + 1 != variableShearValue2Index) && (variableShearValue1Index != variableShearValue2Index + 1)) {
			throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
		}
		// switching
		variableShearValues.add(variableShearValue1Index, variableShearValues.remove(variableShearValue2Index));
		// marking as modified
		project.setAsModified(this, null);
	}

	public CalculationMode getTensileCalculationMode() {
		return tensileCalculationMode;
	}

	public void setTensileCalculationMode(CalculationMode tensileCalculationMode) {
		if (tensileCalculationMode == null) {
			throw new IllegalArgumentException("Tensile calculation mode must be not null");
		}
		if (this.tensileCalculationMode != tensileCalculationMode) {
			project.setAsModified(this, null);
		}
		this.tensileCalculationMode = tensileCalculationMode;
	}

	public double getPlasticizationMoment() {
		return plasticizationMoment;
	}

	public void setPlasticizationMoment(double plasticizationMoment) {
		if (this.plasticizationMoment != plasticizationMoment) {
			project.setAsModified(this, null);
		}
		this.plasticizationMoment = plasticizationMoment;
	}

	public double getEi() {
		return ei;
	}

	public void setEi(double ei) {
		if (this.ei != ei) {
			project.setAsModified(this, null);
		}
		this.ei = ei;
	}

	public CalculationMode getShearCalculationMode() {
		return shearCalculationMode;
	}

	public void setShearCalculationMode(CalculationMode shearCalculationMode) {
		if (shearCalculationMode == null) {
			throw new IllegalArgumentException("Shear calculation mode must be not null");
		}
		if (this.shearCalculationMode != shearCalculationMode) {
			project.setAsModified(this, null);
		}
		this.shearCalculationMode = shearCalculationMode;
	}

	public double getCriticalAngle() {
		return criticalAngle;
	}

	public void setCriticalAngle(double criticalAngle) {
		if (this.criticalAngle != criticalAngle) {
			project.setAsModified(this, null);
		}
		this.criticalAngle = criticalAngle;
	}

	public NailMaterial getMaterial() {
		return material;
	}

	/**
	 * Builds the copy through the constructor and then overwrites every field, so the copy starts
	 * from constructor defaults and only what is assigned below carries over; the project is
	 * switched first so the new nail belongs to the target project.
	 */
	public RealNail cloneNail(final Project project, final boolean keepComments) {
		RealNail nail = new RealNail(name);
		nail.project = project;
		// real reinforcement properties
		nail.point.setLocation(point);
		nail.pointXEntered = pointXEntered;
		nail.pointYEntered = pointYEntered;
		nail.horizontalSpacing = horizontalSpacing;
		nail.angle = angle;
		nail.spreadBaseWidth = spreadBaseWidth;
		nail.spreadAngle = spreadAngle;
		nail.tr = tr;
		// comments
		if (keepComments) {
			// Comments are cloned with the new nail as owner rather than shared, and are left out
			// entirely when keepComments is false.
			nail.comments.addAll(comments, comment -> comment.cloneComment(nail));
		}
		// nail properties
		nail.length = length;
		nail.trPrecalculated = trPrecalculated;
		nail.barDiameter = barDiameter;
		nail.elasticalLimit = elasticalLimit;
		nail.qsOrigin = qsOrigin;
		nail.rscCalculatedWithQs = rscCalculatedWithQs;
		nail.equivalentRadius = equivalentRadius;
		nail.rsc = rsc;
		nail.calculationRule = calculationRule;
		nail.variableShear = variableShear;
		nail.imposedShear = imposedShear;
		// Drops the eleven default values from the constructor, then adds a clone of each source
		// value bound to the new nail, so the copy keeps the source's count and order.
		nail.variableShearValues.clear();
		nail.variableShearValues.addAll(variableShearValues, variableShearValue -> variableShearValue.getClone(nail));
		nail.tensileCalculationMode = tensileCalculationMode;
		nail.plasticizationMoment = plasticizationMoment;
		nail.ei = ei;
		nail.shearCalculationMode = shearCalculationMode;
		nail.criticalAngle = criticalAngle;
		nail.material = material;
		return nail;
	}

	/**
	 * Without a selection type the whole nail is selectable; getHeadSelectionBounds restricts it
	 * to the head.
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, NailUtils.SelectionType.ALL_THE_NAIL);
	}

	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, NailUtils.SelectionType selectionType) {
		return NailUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo) {
		return getSelectionBounds(paintInfo, NailUtils.SelectionType.JUST_THE_HEAD);
	}

	public String getPaintName() {
		return name;
	}

	/**
	 * Appends the nail's own checks and then each variable shear value's checks to the given set,
	 * and returns that same set so calls can be chained across reinforcements.
	 */
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new RealReinforcementEmptyNameError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controlSet.addControl(new RealNailNullLengthError(this));
		controlSet.addControl(new RealNailNegativeAngleWarning(this));
		controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controlSet.addControl(new RealNailNullEquivalentRadiusWarning(this));
		controlSet.addControl(new RealNailNullBarDiameterWarning(this));
		controlSet.addControl(new RealNailNullElasticalLimitWarning(this));
		controlSet.addControl(new RealNailNullRscError(this));
		controlSet.addControl(new RealNailNegativeImposedShearError(this));
		controlSet.addControl(new RealNailNegativeTrWarning(this));
		controlSet.addControl(new RealNailNullPlasticizationMomentWarning(this));
		controlSet.addControl(new RealNailNullEiWarning(this));
		for (VariableShearValue variableShearValue : variableShearValues) {
			variableShearValue.getControls(controlSet);
		}
		return controlSet;
	}

	/**
	 * A new list of seven parameters is built on each call, each bound to this nail.
	 */
	public Sequence<AvailableParameter> getAvailableParameters() {
		return new SmartList<>(
				new AvailableParameter(this, ParameterDescriptor.NAIL_LENGTH),
				new AvailableParameter(this, ParameterDescriptor.NAIL_ELASTICAL_LIMIT),
				new AvailableParameter(this, ParameterDescriptor.NAIL_MAXIMAL_RESISTANCE),
				new AvailableParameter(this, ParameterDescriptor.NAIL_GROUT_RESISTANCE),
				new AvailableParameter(this, ParameterDescriptor.NAIL_IMPOSED_SHEAR),
				new AvailableParameter(this, ParameterDescriptor.NAIL_PLASTICIZATION_MOMENT),
				new AvailableParameter(this, ParameterDescriptor.NAIL_RIGIDITY) );
	}

	public Image getThumbnailIcon() {
		return evrilio.talren.gui.image.Image.getImage("nail_mini_icon.png");
	}

	public String getClassName() {
		return Resource.getLabel("clou");
	}

	public NailFamily transformToFamily() {
		return new NailFamily(this);
	}

	/**
	 * The type attribute records the concrete class name; every other attribute and child name
	 * here must match what RealNailImporter reads, or the value is lost or defaulted on reload.
	 */
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		element.setAttribute2("type", getClass().getSimpleName());
		exportIdentityToXML(element);
		element.setAttribute2("name", name);
		// adding point
		element.addContent2(XMLUtils.exportToXML(point, "point"));
		// adding point info
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.setAttribute2("horizontalSpacing", horizontalSpacing);
		element.setAttribute2("angle", angle);
		element.setAttribute2("spreadBaseWidth", spreadBaseWidth);
		element.setAttribute2("spreadAngle", spreadAngle);
		element.setAttribute2("tr", tr);
		// adding comments
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		// adding nail other data
		element.setAttribute2("length", length);
		element.setAttribute2("trPrecalculated", trPrecalculated);
		element.setAttribute2("barDiameter", barDiameter);
		element.setAttribute2("elasticalLimit", elasticalLimit);
		element.setAttribute2("qsOrigin", qsOrigin);
		element.setAttribute2("rscCalculatedWithQs", rscCalculatedWithQs);
		element.setAttribute2("equivalentRadius", equivalentRadius);
		element.setAttribute2("rsc", rsc);
		element.setAttribute2("calculationRule", calculationRule);
		element.setAttribute2("variableShear", variableShear);
		element.setAttribute2("imposedShear", imposedShear);
		// adding nail variable shear values
		for (VariableShearValue variableShearValue : variableShearValues) {
			element.addContent2(variableShearValue, "variableShearValue");
		}
		element.setAttribute2("tensileCalculationMode", tensileCalculationMode);
		element.setAttribute2("plasticizationMoment", plasticizationMoment);
		element.setAttribute2("ei", ei);
		element.setAttribute2("shearCalculationMode", shearCalculationMode);
		element.setAttribute2("criticalAngle", criticalAngle);
		// Written last; older files without this attribute still load, since the importer defaults
		// it to STEEL.
		element.setAttribute2("material", material);
		return element;
	}

}
