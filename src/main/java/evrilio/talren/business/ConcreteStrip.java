package evrilio.talren.business;

/**
 * This is the proceeded implementation of <code>AbstractStrip</code>, giving access
 * to the <i>strip</i> specific settable properties.
 */
public interface ConcreteStrip extends ConcreteReinforcement {

	/**
	 * Gives the <b>backfill volumic weight</b> of the <i>strip</i>.
	 * @return the<b> backfill volumic weight</b> of the <i>strip</i>
	 */
	double getBackfillVolumicWeight();

	/**
	 * Sets the <b>backfill volumic weight</b> of the <i>strip</i>.
	 * @param backfillVolumicWeight the<b> backfill volumic weight</b> of the <i>strip</i> to be set
	 */
	void setBackfillVolumicWeight(double backfillVolumicWeight);
	
	/**
	 * Gives the <b>weighting type</b> of the <i>strip</i>.
	 * @return the <b>weighting type</b> of the <i>strip</i>
	 */
	WeightingType getWeightingType();
	
	/**
	 * Sets the <b>weighting type</b> of the <i>strip</i>.
	 * @param weightingType the<b> weighting type</b> of the <i>strip</i> to be set
	 */
	void setWeightingType(WeightingType weightingType);
	
	/**
	 * Gives the <b>mu0</b> value.
	 * @return the<b> mu0</b> value
	 */
	double getMu0();
	
	/**
	 * Sets the <b>mu0</b> <i>value</i>.
	 * @param mu0 the<b> mu0</b> <i>value</i> to be set
	 */
	void setMu0(double mu0);
	
	/**
	 * Gives the <b>mu1</b> <i>value</i>.
	 * @return the<b> mu1</b> <i>value</i>
	 */
	double getMu1();
	
	/**
	 * Sets the <b>mu1</b> <i>value</i>.
	 * @param mu1 the<b> mu1</b> <i>value</i> to be set
	 */
	void setMu1(double mu1);
	
}
