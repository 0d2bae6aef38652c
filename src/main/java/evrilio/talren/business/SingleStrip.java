package evrilio.talren.business;

/**
 * This is the unmodifiable extension of <code>GeneralStrip</code> with only
 * single-situation specific getters.
 */
public interface SingleStrip extends SingleReinforcement {

	/**
	 * Gives the (total) <b>length</b> of the <i>strip</i>.
	 * @return the (total)<b> length</b> of the <i>strip</i>
	 */
	double getLength();

	/**
	 * Gives the <b>strip width</b> of the <i>strip</i>.
	 * @return the<b> strip width</b> of the <i>strip</i>
	 */
	double getWidth();
	
	/**
	 * Gives the backfill volumic weight of the strip.
	 */
	double getBackfillVolumicWeight();
	
	/**
	 * Gives the weighting type of the strip.
	 */
	WeightingType getWeightingType();
	
	/**
	 * Gives the calculation mode of the strip.
	 */
	CalculationMode getCalculationMode();
	
	/**
	 * Gives the mu0 value.
	 */
	double getMu0();
	
	/**
	 * Gives the mu1 value.
	 */
	double getMu1();

}
