package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * This is the unmodifiable extension of <code>GeneralNail</code> with only
 * single-situation specific getters.
 */
public interface SingleNail extends SingleReinforcement {

	/**
	 * Gives the (total) <b>length</b> of the <i>nail</i>.
	 * @return the (total)<b> length</b> of the <i>nail</i>
	 */
	double getLength();

	/**
	 * Gives the <b>trPrecalculated</b> flag of the <i>nail</i>.
	 * <br><br>
	 * <b>CAUTION:</b> {@code true} indicating that <b>Tr is precalculated</b>, a more pragmatic
	 * name would have been {@code trAutoCalculated}.
	 * @return the<b> trPrecalculated</b> flag of the <i>nail</i>
	 */
	boolean isTrPrecalculated();

	/**
	 * Gives the <b>bar diameter</b> of the <i>nail</i>.
	 * @return the<b> bar diameter</b> of the <i>nail</i>
	 */
	double getBarDiameter();

	/**
	 * Gives the elastical limit of the <i>nail</i>.
	 * @return the elastical limit of the <i>nail</i>
	 */
	double getElasticalLimit();

	/**
	 * Gives the <b>origin of qs</b>.
	 * @return the <b>origin of qs</b> of the <i>reinforcement</i>
	 */
	QsOrigin getQsOrigin();
	
	/**
	 * Indicates whether <b>Rsc is calculated with qs</b> or not.
	 * @return {@code true} if <b>Rsc is calculated with qs</b>, {@code false} otherwise
	 */
	boolean isRscCalculatedWithQs();

	/**
	 * Gives the Rsc <b>equivalent radius</b>.
	 * @return the equivalent radius
	 */
	double getEquivalentRadius();

	/**
	 * Gives <b>Rsc</b>.
	 * @return <b>Rsc</b>
	 */
	double getRsc();


	/**
	 * Gives the calculation rule for the <i>Nail</i>.
	 * @return the calculation rule for the <i>Nail</i>
	 */
	NailCalculationRule getCalculationRule();
	
	/**
	 * Indicates whether the shear of the nail is variable.
	 */
	boolean isVariableShear();
	
	/**
	 * Gives the imposed shear of the nail.
	 */
	double getImposedShear();
	
	/**
	 * Gives the variable shear values of the nail.
	 */
	Sequence<VariableShearValue> getVariableShearValues();
	
	/**
	 * Gives the variable shear value at the given index, within the range given by
	 * getVariableShearValueCount().
	 */
	VariableShearValue getVariableShearValue(int index);
	
	int getVariableShearValueCount();
	
	/**
	 * Gives the tensile calculation mode; INTERNAL_AND_EXTERNAL is the mode the XF and XT
	 * incompatibility control checks for.
	 */
	CalculationMode getTensileCalculationMode();
	
	/**
	 * Gives the plasticization moment of the nail.
	 */
	double getPlasticizationMoment();
	
	/**
	 * Gives Ei for the nail.
	 */
	double getEi();

	/**
	 * Gives the shear calculation mode of the nail.
	 */
	CalculationMode getShearCalculationMode();

	/**
	 * Gives the critical angle of the nail.
	 */
	double getCriticalAngle();
	
	/**
	 * Gives the material of the nail.
	 */
	NailMaterial getMaterial();
	
}
