package evrilio.talren.business;

/**
 * This is the proceeded implementation of <code>AbstractStrut</code>, for symmetry
 * with the other proceeded reinforcements.
 */
public interface ConcreteStrut extends ConcreteReinforcement {

	
	
}
