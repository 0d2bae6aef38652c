package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * This is the proceeded implementation of <code>AbstractNail</code>, and ensures that
 * users wishing to use <i>proceeded nails</i> have a way to obtain an instance.
 */
public interface ConcreteNail extends ConcreteReinforcement, NailWizardable {

	/**
	 * Gives the <b>trPrecalculated</b> flag of the <i>nail</i>.
	 * <br><br>
	 * <b>CAUTION:</b> {@code true} indicating that <b>Tr is precalculated</b>, a more pragmatic
	 * name would have been {@code trAutoCalculated}.
	 * @return the<b> trPrecalculated</b> flag of the <i>nail</i>
	 */
	boolean isTrPrecalculated();

	/**
	 * Sets the <b>trPrecalculated</b> flag of the <i>nail</i>.
	 * @param trPrecalculated the<b> trPrecalculated</b> flag of the <i>nail</i> to be set
	 */
	void setTrPrecalculated(boolean trPrecalculated);

	/**
	 * Gives the <b>origin of qs</b>.
	 * @return the <b>origin of qs</b> of the <i>reinforcement</i>
	 */
	QsOrigin getQsOrigin();
	
	/**
	 * Sets the <b>origin of qs</b>.
	 * @param qsOrigin the<b> origin of qs</b> to be set
	 */
	void setQsOrigin(QsOrigin qsOrigin);

	/**
	 * Indicates whether <b>Rsc is calculated with qs</b> or not.
	 * @return {@code true} if <b>Rsc is calculated with qs</b>, {@code false} otherwise
	 */
	boolean isRscCalculatedWithQs();

	/**
	 * Sets a flag indicating whether <b>Rsc is calculated with qs</b> or not.
	 * @param rscCalculatedWithQs a flag indicating whether <b>Rsc is calculated with qs</b> or not
	 */
	void setRscCalculatedWithQs(boolean rscCalculatedWithQs);

	/**
	 * Gives the calculation rule for the <i>Nail</i>.
	 * @return the calculation rule for the <i>Nail</i>
	 */
	NailCalculationRule getCalculationRule();
	
	/**
	 * Sets the calculation rule for the nail.
	 */
	void setCalculationRule(NailCalculationRule calculationRule);

	/**
	 * Indicates whether the shear of the nail is variable.
	 */
	boolean isVariableShear();

	/**
	 * Sets whether the shear of the nail is variable.
	 */
	void setVariableShear(boolean variableShear);

	/**
	 * Gives the variable shear values; the index and count methods below address this same
	 * sequence.
	 */
	Sequence<VariableShearValue> getVariableShearValues();
	
	/**
	 * Gives the variable shear value at the given index, which should lie within the range given
	 * by getVariableShearValueCount().
	 */
	VariableShearValue getVariableShearValue(int index);
	
	int getVariableShearValueCount();
	
	/**
	 * Exchanges the places of the two given values within the variable shear values, which changes
	 * their order.
	 */
	void switchVariableShearValues(VariableShearValue value1, VariableShearValue value2);

}
