package evrilio.talren.business.soilaction;

import evrilio.talren.business.NailWizardable;

/**
 * Concrete nail.<br/>
 */
public interface ConcreteNail extends ConcreteReinforcement, NailWizardable {
	/**
	 * Tells if the frictional resistances specific to the beginning and the to the end of the concrete nail must be automatically recalculated when a calculation on the project is
	 * made.
	 * 
	 * @return True if the frictional resistances specific to the beginning and the to the end of the concrete nail must be automatically recalculated when a calculation on the project is
	 *         made; false otherwise.
	 */
	public boolean isTrPrecalculated();

	/**
	 * Indicates if the frictional resistances specific to the beginning and the to the end of the concrete nail must be automatically recalculated when a calculation on the project is
	 * made.
	 * 
	 * @param trPrecalculated True if the frictional resistances specific to the beginning and the to the end of the concrete nail must be automatically recalculated when a calculation on
	 *            the project is made; false otherwise.
	 */
	public void setTrPrecalculated(boolean trPrecalculated);

	/**
	 * Returns an enum that indicates from which type of real nail the frictional resistances of the concrete nail are calculated.
	 * 
	 * @return An enum that indicates from which type of real nail the frictional resistances of the concrete nail are calculated.
	 */
	public QsOrigin getQsOrigin();

	/**
	 * Sets an enum that indicates from which type of real nail the frictional resistances of the concrete nail are calculated.
	 * 
	 * @param qsOrigin An enum that indicates from which type of real nail the frictional resistances of the concrete nail are calculated.
	 */
	public void setQsOrigin(QsOrigin qsOrigin);

	/**
	 * Tells if the resistance in head of the concrete nail is calculated with the frictional resistances.
	 * 
	 * @return True if the resistance in head of the concrete nail is calculated with the frictional resistances; false otherwise.
	 */
	public boolean isRscCalculatedWithQs();

	/**
	 * Indicates if the resistance in head of the concrete nail is calculated with the frictional resistances.
	 * 
	 * @param rscCalculatedWithQs True if the resistance in head of the concrete nail is calculated with the frictional resistances; false otherwise.
	 */
	public void setRscCalculatedWithQs(boolean rscCalculatedWithQs);

	/**
	 * Returns an enum that indicates according to which rules the nail is calculated.
	 * 
	 * @return An enum that indicates according to which rules the nail is calculated.
	 */
	public NailCalculationRule getCalculationRule();

	/**
	 * Sets an enum that indicates according to which rules the nail is calculated.
	 * 
	 * @param calculationRule An enum that indicates according to which rules the nail is calculated.
	 */
	public void setCalculationRule(NailCalculationRule calculationRule);

	/**
	 * Tells if the nail has a variable shear rigidity.
	 * 
	 * @return True if the nail has a variable shear rigidity; false if it has an undefined global shear rigidity.
	 */
	public boolean isVariableShear();

	/**
	 * Sets if the nail has a variable shear rigidity or an undefined global shear rigidity.
	 * 
	 * @param variableShear True if the nail has a variable shear rigidity; false if it has an undefined global shear rigidity.
	 */
	public void setVariableShear(boolean variableShear);

	/**
	 * Returns a copy of the shear values of the nail. Warning : if the variable shear box is not checked on the concrete nail, the object returned by this method is not valid !
	 * 
	 * @return A copy of the shear values of the nail.
	 */
	public VariableShearValue[] getVariableShearValues();

	/**
	 * Returns the shear value at the specified index. Warning : if the variable shear box is not checked on the concrete nail, the object returned by this method is not valid !
	 * 
	 * @param valueIndex Index of the required value in the variable shear values of the project.
	 * @return The shear value at the specified index.
	 */
	public VariableShearValue getVariableShearValue(int valueIndex);

	/**
	 * Returns the number of shear values for the nail. Warning : if the variable shear box is not checked on the concrete nail, the object returned by this method is not valid !
	 * 
	 * @return The number of shear values for the nail.
	 */
	public int getVariableShearValueCount();

	/**
	 * Switches the two specified shear values.
	 * 
	 * @param value1 A shear value.
	 * @param value2 A shear value.
	 */
	public void switchVariableShearValues(VariableShearValue value1, VariableShearValue value2);
}
