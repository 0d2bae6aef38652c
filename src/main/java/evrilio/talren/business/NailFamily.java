package evrilio.talren.business;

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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointXError;
import evrilio.talren.business.control.ConcreteReinforcementEmptyPointYError;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.NailFamilyNegativeAngleWarning;
import evrilio.talren.business.control.NailFamilyNegativeImposedShearError;
import evrilio.talren.business.control.NailFamilyNegativeTrWarning;
import evrilio.talren.business.control.NailFamilyNullBarDiameterWarning;
import evrilio.talren.business.control.NailFamilyNullEiWarning;
import evrilio.talren.business.control.NailFamilyNullElasticalLimitWarning;
import evrilio.talren.business.control.NailFamilyNullEquivalentRadiusWarning;
import evrilio.talren.business.control.NailFamilyNullLengthError;
import evrilio.talren.business.control.NailFamilyNullPlasticizationMomentWarning;
import evrilio.talren.business.control.NailFamilyNullRscError;
import evrilio.talren.business.control.ReinforcementFamilyEmptyNameError;
import evrilio.talren.business.control.ReinforcementFamilyNullHorizontalSpacingWarning;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.ReinforcementFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Family of nails. Values given through operators can vary from member to member; the flags, qs
 * origin, calculation rule, material and variable shear list are single family-wide fields shared
 * by every member.
 */
public class NailFamily extends ReinforcementFamily<NailFamily, VirtualNail>
		implements ConcreteNail, XMLExportable<NailFamily, NailFamily.NailFamilyImporter> {

	/**
	 * Operator of the length.
	 */
	private final DoubleOperator lengthOperator;

	/**
	 * Indicate if the Tr value is precalculated.
	 */
	private boolean trPrecalculated;

	/**
	 * Operator of the bar diameter.
	 */
	private final DoubleOperator barDiameterOperator;

	/**
	 * Operator of the elastical limit.
	 */
	private final DoubleOperator elasticalLimitOperator;

	/**
	 * Origin of the qs value.
	 */
	private QsOrigin qsOrigin;

	/**
	 * Indicate if the Rsc value is calculated with the qs value.
	 */
	private boolean rscCalculatedWithQs;

	/**
	 * Operator of the equivalent radius.
	 */
	private final DoubleOperator equivalentRadiusOperator;

	/**
	 * Operator of the Rsc.
	 */
	private final DoubleOperator rscOperator;

	/**
	 * Calculation rule of the nails.
	 */
	private NailCalculationRule calculationRule;

	/**
	 * Indicate if the shear in the nails varies by couch.
	 */
	private boolean variableShear;

	/**
	 * Operator of the imposed shear.
	 */
	private final DoubleOperator imposedShearOperator;

	/**
	 * List of the variable shear values, one for each couch.
	 */
	private final List2<VariableShearValue> variableShearValues;

	/**
	 * Operator of the external or calculated tensile value.
	 */
	private final EnumOperator<CalculationMode> tensileCalculationModeOperator;

	/**
	 * Operator of the plasticization moment value.
	 */
	private final DoubleOperator plasticizationMomentOperator;

	/**
	 * Operator of the EI value.
	 */
	private final DoubleOperator eiOperator;

	/**
	 * Operator of the calculation mode of the shear.
	 */
	private final EnumOperator<CalculationMode> shearCalculationModeOperator;

	/**
	 * Operator of the critical angle.
	 */
	private final DoubleOperator criticalAngleOperator;

	/**
	 * Material of the nails.
	 */
	private NailMaterial material;

	/**
	 * Creates a new family.
	 */
	public NailFamily() {
		// The superclass constructor sets the project, which the qs origin lookup below relies on.
		super(Resource.getLabel("schema_famille_clous"));

		this.lengthOperator = new DoubleOperator(0, this, Resource.getLabel("longueur_clou2"));
		this.trPrecalculated = false;
		this.barDiameterOperator = new DoubleOperator(0, this, Resource.getLabel("diametre_barre_clou"));
		this.elasticalLimitOperator = new DoubleOperator(0, this, Resource.getLabel("limite_elastique_clou"));
		// A new family takes the qs origin of the first compiled nail in the project, so it
		// matches the nails already there; only when there is none does it fall back to CURVES.
		if (this.project.getCompiledReinforcementCount(CompiledNail.class) > 0) {
			this.qsOrigin = this.project.getCompiledReinforcements(CompiledNail.class).getFirst().getQsOrigin();
		} else {
			// default value for the first nail
			this.qsOrigin = QsOrigin.CURVES;
		}

		this.rscCalculatedWithQs = true;
		this.equivalentRadiusOperator = new DoubleOperator(0, this, Resource.getLabel("rayon_equivalent_clou"));
		this.rscOperator = new DoubleOperator(0, this, Resource.getLabel("rsc_clou"));
		this.calculationRule = NailCalculationRule.TCAL_CIMP;
		this.variableShear = false;
		this.imposedShearOperator = new DoubleOperator(0, this, Resource.getLabel("cisaillement_impose_clou"));
		this.variableShearValues = new SmartList<>();
		// Eleven entries, indices 0 to 10, all zero; the import and the copy constructor replace
		// this list, so its length then follows the source.
		for (int i = 0; i < 11; i++) {
			this.variableShearValues.add(new StandardVariableShearValue(this, i, 0.0));
		}
		this.tensileCalculationModeOperator = new EnumOperator<>(CalculationMode.EXTERNAL, this,
				Resource.getLabel("mode_calcul_traction_clou"));
		this.plasticizationMomentOperator = new DoubleOperator(0, this, Resource.getLabel("moment_plastification_clou"));
		this.eiOperator = new DoubleOperator(0, this, Resource.getLabel("ei_clou"));
		this.shearCalculationModeOperator = new EnumOperator<>(CalculationMode.EXTERNAL, this,
				Resource.getLabel("mode_calcul_cisaillement_clou"));
		// The critical angle starts at 5, while every other numeric operator starts at 0.
		this.criticalAngleOperator = new DoubleOperator(5, this, Resource.getLabel("angle_critique_clou"));
		this.material = NailMaterial.STEEL;
	}

	/**
	 * Creates a new family from a real nail.
	 *
	 * @param realNail a real nail
	 */
	public NailFamily(RealNail realNail) {
		this();
		// Schema is the real nail's name followed by " %n", e.g. "N1 %n".
		this.nameOperator.setSchema(realNail.getName() + " " + "%n");
		this.pointOperator.setInitialPoint(realNail.getPoint());
		this.pointXEntered = realNail.isPointXEntered();
		this.pointYEntered = realNail.isPointYEntered();
		this.horizontalSpacingOperator.setInitialValue(realNail.getHorizontalSpacing());
		this.angleOperator.setInitialValue(realNail.getAngle());
		this.spreadBaseWidthOperator.setInitialValue(realNail.getSpreadBaseWidth());
		this.spreadAngleOperator.setInitialValue(realNail.getSpreadAngle());
		this.trOperator.setInitialValue(realNail.getTr());
		// Comments are cloned with this family as their owner.
		this.comments.addAll(realNail.getComments(), comment -> comment.cloneComment(this));
		this.lengthOperator.setInitialValue(realNail.getLength());
		this.trPrecalculated = realNail.isTrPrecalculated();
		this.barDiameterOperator.setInitialValue(realNail.getBarDiameter());
		this.elasticalLimitOperator.setInitialValue(realNail.getElasticalLimit());
		this.qsOrigin = realNail.getQsOrigin();
		this.rscCalculatedWithQs = realNail.isRscCalculatedWithQs();
		this.equivalentRadiusOperator.setInitialValue(realNail.getEquivalentRadius());
		this.rscOperator.setInitialValue(realNail.getRsc());
		this.calculationRule = realNail.getCalculationRule();
		this.variableShear = realNail.isVariableShear();
		this.imposedShearOperator.setInitialValue(realNail.getImposedShear());
		// The default entries are dropped first, so the real nail's values replace them instead of
		// being appended after them. Each value is cloned with this family as its owner.
		this.variableShearValues.clear();
		this.variableShearValues.addAll(realNail.getVariableShearValues(),
				variableShearValue -> variableShearValue.getClone(this));
		this.tensileCalculationModeOperator.setInitialValue(realNail.getTensileCalculationMode());
		this.plasticizationMomentOperator.setInitialValue(realNail.getPlasticizationMoment());
		this.eiOperator.setInitialValue(realNail.getEi());
		this.shearCalculationModeOperator.setInitialValue(realNail.getShearCalculationMode());
		this.criticalAngleOperator.setInitialValue(realNail.getCriticalAngle());
		this.material = realNail.getMaterial();
	}

	/**
	 * Returns the operator of the length.
	 *
	 * @return the operator of the length
	 */
	public DoubleOperator getLengthOperator() {
		return lengthOperator;
	}

	/**
	 * Returns if the Tr value is precalculated.
	 *
	 * @return {@code true} if the Tr value is precalculated, {@code false} otherwise
	 */
	@Override
	public boolean isTrPrecalculated() {
		return trPrecalculated;
	}

	/**
	 * Sets if the Tr value is precalculated.
	 *
	 * @param trPrecalculated {@code true} if the Tr value is precalculated, {@code false} otherwise
	 */
	@Override
	public void setTrPrecalculated(boolean trPrecalculated) {
		// The project is marked modified only when the value really changes; setting the same
		// value again is not a modification. The other setters follow the same rule.
		if (this.trPrecalculated != trPrecalculated) {
			project.setAsModified(this, null);
		}

		this.trPrecalculated = trPrecalculated;
	}

	/**
	 * Returns the operator of the bar diameter.
	 *
	 * @return the operator of the bar diameter
	 */
	public DoubleOperator getBarDiameterOperator() {
		return barDiameterOperator;
	}

	/**
	 * Returns the operator of the elastical limit.
	 *
	 * @return the operator of the elastical limit
	 */
	public DoubleOperator getElasticalLimitOperator() {
		return elasticalLimitOperator;
	}

	/**
	 * Returns the origin of the qs value.
	 *
	 * @return the origin of the qs value
	 */
	@Override
	public QsOrigin getQsOrigin() {
		return qsOrigin;
	}

	/**
	 * Sets the origin of the qs value.
	 *
	 * @param qsOrigin the origin of the qs value
	 */
	@Override
	public void setQsOrigin(QsOrigin qsOrigin) {
		// Null is rejected before the comparison, so the family never holds a null qs origin
		// through this setter.
		if (qsOrigin == null) {
			throw new IllegalArgumentException("Qs origin must be not null");
		}

		if (this.qsOrigin != qsOrigin) {
			project.setAsModified(this, null);
		}

		this.qsOrigin = qsOrigin;
	}

	/**
	 * Returns if the Rsc value is calculated with the qs value.
	 *
	 * @return {@code true} if the Rsc value is calculated with the qs value, {@code false} otherwise
	 */
	@Override
	public boolean isRscCalculatedWithQs() {
		return rscCalculatedWithQs;
	}

	/**
	 * Sets if the Rsc value is calculated with the qs value.
	 *
	 * @param rscCalculatedWithQs {@code true} if the Rsc value is calculated with the qs value, {@code false} otherwise
	 */
	@Override
	public void setRscCalculatedWithQs(boolean rscCalculatedWithQs) {
		if (this.rscCalculatedWithQs != rscCalculatedWithQs) {
			project.setAsModified(this, null);
		}

		this.rscCalculatedWithQs = rscCalculatedWithQs;
	}

	/**
	 * Returns the operator of the equivalent radius.
	 *
	 * @return the operator of the equivalent radius
	 */
	public DoubleOperator getEquivalentRadiusOperator() {
		return equivalentRadiusOperator;
	}

	/**
	 * Returns the operator of the Rsc.
	 *
	 * @return the operator of the Rsc
	 */
	public DoubleOperator getRscOperator() {
		return rscOperator;
	}

	/**
	 * Returns the calculation rule of the nails.
	 *
	 * @return the calculation rule of the nails
	 */
	@Override
	public NailCalculationRule getCalculationRule() {
		return calculationRule;
	}

	/**
	 * Sets the calculation rule of the nails.
	 *
	 * @param calculationRule the calculation rule of the nails
	 */
	@Override
	public void setCalculationRule(NailCalculationRule calculationRule) {
		// Null is rejected before the comparison, so the family never holds a null rule through
		// this setter.
		if (calculationRule == null) {
			throw new IllegalArgumentException("Calculation rule must be not null");
		}

		if (this.calculationRule != calculationRule) {
			project.setAsModified(this, null);
		}

		this.calculationRule = calculationRule;
	}

	/**
	 * Returns if the shear in the nails varies by couch.
	 *
	 * @return {@code true} if the shear in the nails varies by couch, {@code false} otherwise
	 */
	@Override
	public boolean isVariableShear() {
		return variableShear;
	}

	/**
	 * Sets if the shear in the nails varies by couch.
	 *
	 * @param variableShear {@code true} if the shear in the nails varies by couch, {@code false} otherwise
	 */
	@Override
	public void setVariableShear(boolean variableShear) {
		if (this.variableShear != variableShear) {
			project.setAsModified(this, null);
		}

		this.variableShear = variableShear;
	}

	/**
	 * Returns the operator of the imposed shear.
	 *
	 * @return the operator of the imposed shear
	 */
	public DoubleOperator getImposedShearOperator() {
		return imposedShearOperator;
	}

	/**
	 * Returns the list of the variable shear values, one for each couch.
	 *
	 * @return the list of the variable shear values, one for each couch
	 */
	@Override
	public Sequence<VariableShearValue> getVariableShearValues() {
		return variableShearValues.cloneSequence();
	}

	/**
	 * Returns a variable shear value.
	 *
	 * @param index the index of the variable shear value to return
	 *
	 * @return a variable shear value
	 */
	@Override
	public VariableShearValue getVariableShearValue(int index) {
		return variableShearValues.get(index);
	}

	/**
	 * Returns the number of variable shear values.
	 *
	 * @return the number of variable shear values
	 */
	@Override
	public int getVariableShearValueCount() {
		return variableShearValues.size();
	}

	/**
	 * Switches two contiguous variable shear values.
	 *
	 * @param variableShearValue1 a variable shear value
	 * @param variableShearValue2 a variable shear value
	 */
	@Override
	public void switchVariableShearValues(VariableShearValue variableShearValue1, VariableShearValue variableShearValue2) {
		// Both values must be non-null, belong to this family and be next to each other, in either
		// order; otherwise IllegalArgumentException is thrown and the list is unchanged.
		if (variableShearValue1 == null) {
			throw new IllegalArgumentException("Variable shear value 1 must be not null");
		}

		if (variableShearValue2 == null) {
			throw new IllegalArgumentException("Variable shear value 2 must be not null");
		}

		if (!variableShearValues.contains(variableShearValue1)) {
			throw new IllegalArgumentException("Variable shear value 1 is not contained by this nail family");
		}

		if (!variableShearValues.contains(variableShearValue2)) {
			throw new IllegalArgumentException("Variable shear value 2 is not contained by this nail family");
		}

		int variableShearValue1Index = variableShearValues.indexOf(variableShearValue1);
		int variableShearValue2Index = variableShearValues.indexOf(variableShearValue2);

		if ((variableShearValue1Index + 1 != variableShearValue2Index)
				&& (variableShearValue1Index != variableShearValue2Index + 1)) {
			throw new IllegalArgumentException("Variable shear value 1 and variable shear value 2 are not contiguous");
		}

		// Removing the second value and inserting it at the first one's index swaps them in both
		// orders. With indices 3 and 4, the value at 4 goes to 3. With value 1 at 4 and value 2 at
		// 3, removing index 3 shifts value 1 to 3, and value 2 is inserted at 4.
		variableShearValues.add(variableShearValue1Index, variableShearValues.remove(variableShearValue2Index));
		// A swap always marks the project modified, since the two values always differ in
		// position.
		project.setAsModified(this, null);
	}

	/**
	 * Returns the operator of the external or calculated tensile value.
	 *
	 * @return the operator of the external or calculated tensile value
	 */
	public EnumOperator<CalculationMode> getTensileCalculationModeOperator() {
		return tensileCalculationModeOperator;
	}

	/**
	 * Returns the operator of the plasticization moment value.
	 *
	 * @return the operator of the plasticization moment value
	 */
	public DoubleOperator getPlasticizationMomentOperator() {
		return plasticizationMomentOperator;
	}

	/**
	 * Returns the operator of the EI value.
	 *
	 * @return the operator of the EI value
	 */
	public DoubleOperator getEiOperator() {
		return eiOperator;
	}

	/**
	 * Returns the operator of the calculation mode of the shear.
	 *
	 * @return the operator of the calculation mode of the shear
	 */
	public EnumOperator<CalculationMode> getShearCalculationModeOperator() {
		return shearCalculationModeOperator;
	}

	/**
	 * Returns the operator of the critical angle.
	 *
	 * @return the operator of the critical angle
	 */
	public DoubleOperator getCriticalAngleOperator() {
		return criticalAngleOperator;
	}

	/**
	 * Creates a virtual nail of the family.
	 *
	 * @param index the index of the created nail
	 *
	 * @return a virtual nail of the family
	 */
	@Override
	protected VirtualNail createMember(int index) {
		// Operator values are read per member index. Family-wide fields are read live, so changing
		// one through a family setter changes it for every member at once.
		return new VirtualNail(index) {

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
			public double getLength() {
				return lengthOperator.getValue2(index);
			}

			@Override
			public boolean isTrPrecalculated() {
				return trPrecalculated;
			}

			@Override
			public double getBarDiameter() {
				return barDiameterOperator.getValue2(index);
			}

			@Override
			public double getElasticalLimit() {
				return elasticalLimitOperator.getValue2(index);
			}

			@Override
			public QsOrigin getQsOrigin() {
				return qsOrigin;
			}

			@Override
			public boolean isRscCalculatedWithQs() {
				return rscCalculatedWithQs;
			}

			@Override
			public double getEquivalentRadius() {
				return equivalentRadiusOperator.getValue2(index);
			}

			@Override
			public double getRsc() {
				return rscOperator.getValue2(index);
			}

			@Override
			public NailCalculationRule getCalculationRule() {
				return calculationRule;
			}

			@Override
			public boolean isVariableShear() {
				return variableShear;
			}

			@Override
			public double getImposedShear() {
				return imposedShearOperator.getValue2(index);
			}

			// Members return the family's own variable shear entries, not per-member values.
			@Override
			public Sequence<VariableShearValue> getVariableShearValues() {
				return variableShearValues.cloneSequence();
			}

			@Override
			public VariableShearValue getVariableShearValue(int index) {
				// Here index is the method parameter, the position in the shear list, which hides
				// the member index.
				return variableShearValues.get(index);
			}

			@Override
			public int getVariableShearValueCount() {
				return variableShearValues.size();
			}

			@Override
			public CalculationMode getTensileCalculationMode() {
				return tensileCalculationModeOperator.getValue(index);
			}

			@Override
			public double getPlasticizationMoment() {
				return plasticizationMomentOperator.getValue2(index);
			}

			@Override
			public double getEi() {
				return eiOperator.getValue2(index);
			}

			@Override
			public CalculationMode getShearCalculationMode() {
				return shearCalculationModeOperator.getValue(index);
			}

			@Override
			public double getCriticalAngle() {
				return criticalAngleOperator.getValue2(index);
			}

			@Override
			public NailMaterial getMaterial() {
				return material;
			}

			@Override
			public NailFamily getFamily() {
				return NailFamily.this;
			}

		};
	}

	/**
	 * Returns the controls linked to this element.
	 *
	 * @param controlSet the control set to fill
	 *
	 * @return the controls linked to this element
	 */
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		controlSet.addControl(new ReinforcementFamilyEmptyNameError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointXError(this));
		controlSet.addControl(new ConcreteReinforcementEmptyPointYError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new ReinforcementFamilyPointXOutsideXMaxError(this));
		controlSet.addControl(new NailFamilyNullLengthError(this));
		controlSet.addControl(new NailFamilyNegativeAngleWarning(this));
		controlSet.addControl(new ReinforcementFamilyNullHorizontalSpacingWarning(this));
		controlSet.addControl(new NailFamilyNullEquivalentRadiusWarning(this));
		controlSet.addControl(new NailFamilyNullBarDiameterWarning(this));
		controlSet.addControl(new NailFamilyNullElasticalLimitWarning(this));
		controlSet.addControl(new NailFamilyNullRscError(this));
		controlSet.addControl(new NailFamilyNegativeImposedShearError(this));
		controlSet.addControl(new NailFamilyNegativeTrWarning(this));
		controlSet.addControl(new NailFamilyNullPlasticizationMomentWarning(this));
		controlSet.addControl(new NailFamilyNullEiWarning(this));

		// Each variable shear value adds its own controls after the family's controls.
		for (VariableShearValue variableShearValue : this.variableShearValues) {
			variableShearValue.getControls(controlSet);
		}
		return controlSet;
	}

	/**
	 * Returns the generic name of this element.
	 *
	 * @return the generic name of this element
	 */
	@Override
	public String getClassName() {
		return Resource.getLabel("famille_clous");
	}

	/**
	 * Exports this element to XML.
	 *
	 * @return this element to XML
	 */
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The importer reads back these same child and attribute names; renaming one here means
		// changing it there too.
		element.setAttribute2("type", this.getClass().getSimpleName());
		exportIdentityToXML(element);
		element.setAttribute2("size", this.size);
		element.addContent2(this.nameOperator, "nameOperator");
		element.addContent2(this.pointOperator, "pointOperator");
		element.setAttribute2("pointXEntered", this.pointXEntered);
		element.setAttribute2("pointYEntered", this.pointYEntered);
		element.addContent2(this.horizontalSpacingOperator, "horizontalSpacingOperator");
		element.addContent2(this.angleOperator, "angleOperator");
		element.addContent2(this.spreadBaseWidthOperator, "spreadBaseWidthOperator");
		element.addContent2(this.spreadAngleOperator, "spreadAngleOperator");
		element.addContent2(this.trOperator, "trOperator");

		for (Comment comment : this.comments) {
			element.addContent2(comment, "comment");
		}

		element.addContent2(this.lengthOperator, "lengthOperator");
		element.setAttribute2("trPrecalculated", this.trPrecalculated);
		element.addContent2(this.barDiameterOperator, "barDiameterOperator");
		element.addContent2(this.elasticalLimitOperator, "elasticalLimitOperator");
		element.setAttribute2("qsOrigin", this.qsOrigin);
		element.setAttribute2("rscCalculatedWithQs", this.rscCalculatedWithQs);
		element.addContent2(this.equivalentRadiusOperator, "equivalentRadiusOperator");
		element.addContent2(this.rscOperator, "rscOperator");
		element.setAttribute2("calculationRule", this.calculationRule);
		element.setAttribute2("variableShear", this.variableShear);
		element.addContent2(this.imposedShearOperator, "imposedShearOperator");

		for (VariableShearValue variableShearValue : this.variableShearValues) {
			element.addContent2(variableShearValue, "variableShearValue");
		}

		element.addContent2(this.tensileCalculationModeOperator, "tensileCalculationModeOperator");
		element.addContent2(this.plasticizationMomentOperator, "plasticizationMomentOperator");
		element.addContent2(this.eiOperator, "eiOperator");
		element.addContent2(this.shearCalculationModeOperator, "shearCalculationModeOperator");
		element.addContent2(this.criticalAngleOperator, "criticalAngleOperator");
		element.setAttribute2("material", this.material);
		return element;
	}

	public static class NailFamilyImporter implements XMLExportable.XMLImporter<NailFamily> {

		@Override
		public NailFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer)
				throws ReferenceNotFoundException, Exception {
			NailFamily nailFamily = new NailFamily();
			nailFamily.importIdentityFromXML(element, referenceContainer);
			nailFamily.size = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
			// Registered before the operators are read, so any lookup of "family" while reading
			// them finds this family.
			referenceContainer.addReference("family", nailFamily);
			nailFamily.nameOperator
					.setFrom(XMLUtils.importFromXML(StringOperator.class, element.getChild2("nameOperator"), referenceContainer));
			nailFamily.pointOperator
					.setFrom(XMLUtils.importFromXML(PointOperator.class, element.getChild2("pointOperator"), referenceContainer));
			nailFamily.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
			nailFamily.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");
			nailFamily.horizontalSpacingOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("horizontalSpacingOperator"), referenceContainer));
			nailFamily.angleOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("angleOperator"), referenceContainer));
			nailFamily.spreadBaseWidthOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadBaseWidthOperator"), referenceContainer));
			nailFamily.spreadAngleOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("spreadAngleOperator"), referenceContainer));
			nailFamily.trOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("trOperator"), referenceContainer));
			// Registered just before the comments are read, as "commentable".
			referenceContainer.addReference("commentable", nailFamily);

			for (SmartElement commentElement : element.getChildren2("comment")) {
				String type;
				// A comment with no type attribute is read as a standard comment; an unknown type
				// is logged and skipped.
				if (commentElement.attributeExists2("type")) {
					type = commentElement.getAttributeValue2("type");
				} else {
					type = StandardComment.class.getSimpleName();
				}

				Comment comment =
						AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
				if (comment != null) {
					nailFamily.comments.add(comment);
				} else {
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
				}
			}

			nailFamily.lengthOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("lengthOperator"), referenceContainer));
			nailFamily.trPrecalculated = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "trPrecalculated");
			nailFamily.barDiameterOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("barDiameterOperator"), referenceContainer));
			nailFamily.elasticalLimitOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("elasticalLimitOperator"), referenceContainer));
			// Unlike the material, the qs origin, the calculation rule and the flags are read
			// without a default value.
			nailFamily.qsOrigin = element.getAttributeValue2(QsOrigin.class, "qsOrigin");
			nailFamily.rscCalculatedWithQs = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "rscCalculatedWithQs");
			nailFamily.equivalentRadiusOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("equivalentRadiusOperator"), referenceContainer));
			nailFamily.rscOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("rscOperator"), referenceContainer));
			nailFamily.calculationRule = element.getAttributeValue2(NailCalculationRule.class, "calculationRule");
			nailFamily.variableShear = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "variableShear");
			nailFamily.imposedShearOperator.setFrom(
					XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("imposedShearOperator"), referenceContainer));
			// Registered as "nail" just before the variable shear values are read.
			referenceContainer.addReference("nail", nailFamily);
			// The eleven default entries from the constructor are dropped, so the file's list
			// replaces them. Entries of an unknown type are skipped, so the list can end up
			// shorter than the file's.
			nailFamily.variableShearValues.clear();

			for (SmartElement variableShearValueElement : element.getChildren2("variableShearValue")) {
				String type;
				if (variableShearValueElement.attributeExists2("type")) {
					type = variableShearValueElement.getAttributeValue2("type");
				} else {
					type = StandardVariableShearValue.class.getSimpleName();
				}

				VariableShearValue variableShearValue = AutomaticXMLImporter.instance(VariableShearValue.class)
						.importFromXML(type, variableShearValueElement, referenceContainer);
				if (variableShearValue != null) {
					nailFamily.variableShearValues.add(variableShearValue);
				} else {
					Common.getLogger().warn("Unknown type of variable shear value found (" + type + ")");
				}
			}

			// The enum operators are read through the CalculationMode importer, not through
			// XMLUtils.
			nailFamily.tensileCalculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class)
					.importFromXML(element.getChild2("tensileCalculationModeOperator"), referenceContainer));
			nailFamily.plasticizationMomentOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
					element.getChild2("plasticizationMomentOperator"), referenceContainer));
			nailFamily.eiOperator
					.setFrom(XMLUtils.importFromXML(DoubleOperator.class, element.getChild2("eiOperator"), referenceContainer));
			nailFamily.shearCalculationModeOperator.setFrom(EnumOperator.EnumOperatorImporter.instance(CalculationMode.class)
					.importFromXML(element.getChild2("shearCalculationModeOperator"), referenceContainer));
			nailFamily.criticalAngleOperator.setFrom(XMLUtils.importFromXML(DoubleOperator.class,
					element.getChild2("criticalAngleOperator"), referenceContainer));
			// Files without a material attribute give steel, the constructor's default.
			nailFamily.material = element.getAttributeValue2(NailMaterial.class, "material", NailMaterial.STEEL);
			return nailFamily;
		}

	}

}
