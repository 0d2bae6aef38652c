package evrilio.talren.business.soilaction;

/**
 * Strips add their own geometry, backfill and coefficient members to the SingleReinforcement
 * members.
 */
public interface SingleStrip extends SingleReinforcement {

		/**
		 * @return the strap length.
		 */
	public double getLength();

		/**
		 * @return the strap width.
		 */
	public double getWidth();

		/**
		 * @return The backfill volumic weight.
		 */
	public double getBackfillVolumicWeight();

		/**
		 * @return the weighting type.
		 */
	public WeightingType getWeightingType();

		/**
		 * @return the design mode.
		 */
	public CalculationMode getCalculationMode();

		/**
		 * @return the homogeneity coefficient.
		 */
	public double getMu0();

		/**
		 * @return the backfill extensibility coefficient.
		 */
	public double getMu1();
}
