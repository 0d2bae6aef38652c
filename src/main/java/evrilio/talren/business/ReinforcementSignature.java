package evrilio.talren.business;

import evrilio.common.xml.SmartElement;

/**
 * Interface for all the signatures of reinforcements (anchor, nail...)
 */
public interface ReinforcementSignature extends Designable {

	/**
	 * Checks if there exists a reinforcement of this signature in the project.
	 * @param project The project to search in.
	 * @return true if such a reinforcement exists.
	 */
	public boolean isSignatureValid(final Project project);

	/**
	 * Identifies the reinforcement of this signature in the project
	 * ({@code reinforcement}, {@code family} and {@code member}, or {@code group}).
	 *
	 * Must not be called if isSignatureValid would return false.
	 *
	 * @param signableElement The element to identify.
	 */
	public void identify(final SmartElement signableElement);
}
