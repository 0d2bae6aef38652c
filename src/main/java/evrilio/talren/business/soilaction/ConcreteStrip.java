/*
 * Extends a concrete reinforcement with strip properties, backfill volumic weight, a weighting
 * type and the coefficients mu0 and mu1, each with a getter and setter.
 */
package evrilio.talren.business.soilaction;

/**
 * Concrete strip.<br/>
 */
public interface ConcreteStrip extends ConcreteReinforcement {
	public double getBackfillVolumicWeight();

	public void setBackfillVolumicWeight(double backfillVolumicWeight);

	public WeightingType getWeightingType();

	public void setWeightingType(WeightingType weightingType);

	public double getMu0();

	public void setMu0(double mu0);

	public double getMu1();

	public void setMu1(double mu1);
}
