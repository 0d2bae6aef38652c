package evrilio.talren.business.genetic;

/**
 * Exception signalant une erreur rencontrée lors du calcul génétique.
 */
public class GeneticException extends Exception {
	
	/**
	 * A checked exception, so callers must catch or declare it.
	 */
	public GeneticException() {
		super();
	}
	
	public GeneticException(String message) {
		super(message);
	}
	
	public GeneticException(Throwable t) {
		super(t);
	}
	
	public GeneticException(String message, Throwable t) {
		super(message, t);
	}
}
