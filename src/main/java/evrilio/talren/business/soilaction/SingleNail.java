package evrilio.talren.business.soilaction;

/**
 * Length is declared per reinforcement type; SingleStrip declares its own getLength().
 */
public interface SingleNail extends SingleReinforcement {

	public double getLength();

	public boolean isTrPrecalculated();

	public double getBarDiameter();

	public double getElasticalLimit();

		/**
		 * @return the used soil friction modus.
		 */
	public QsOrigin getQsOrigin();

		/**
		 * @return true if the exit tangent radius is calculated with qs and alpha, false if it is entered or calculated with the thickness of bond at soil interface.
		 */
	public boolean isRscCalculatedWithQs();

		/**
		 * @return te equivalent radius to calculte the exit tangent radius.
		 */
	public double getEquivalentRadius();

		/**
		 * @return the exit tangent radius.
		 */
	public double getRsc();

		/**
		 * @return The rule for parameter calculation.
		 */
	public NailCalculationRule getCalculationRule();

		/**
		 * @return true if the shear is variable, false if it is constant.
		 */
	public boolean isVariableShear();

		/**
		 * @return the constant imposed shear.
		 */
	public double getImposedShear();

		/**
		 * @return a copy of the variable imposed shear values collection.
		 */
	public VariableShearValue[] getVariableShearValues();

		/**
		 * @param index
		 * @return The variable imposed shear value at the specified index.
		 */
	public VariableShearValue getVariableShearValue(final int index);

		/**
		 * @return the number of variable imposed shear values
		 */
	public int getVariableShearValueCount();

		/**
		 * @return The traction calculation criterion.
		 */
	public CalculationMode getTensileCalculationMode();

		/**
		 * @return the plasticization moment for the calculation.
		 */
	public double getPlasticizationMoment();

		/**
		 * @return the EI for the calculation.
		 */
	public double getEi();

		/**
		 * @return the instability mode searched.
		 */
	public CalculationMode getShearCalculationMode();

		/**
		 * @return the critical angle to search for the instability.
		 */
	public double getCriticalAngle();
}
