package evrilio.talren.business.genetic;

/**
 * Represents an evolution target (i.e. a genetic individual)
 */
public interface Individual {

	/**
	 * @return the individual's fitness
	 */
	double getFitness();

}
