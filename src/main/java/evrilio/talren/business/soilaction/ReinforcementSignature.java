package evrilio.talren.business.soilaction;

import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Designable;
import evrilio.talren.business.Project;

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
	 * Identifies the reinforcement of this signature in the project.
	 *
	 * Must not be called if isSignatureValid would return false.
	 *
	 * @param signableElement The element to identify.
	 * @param log Indicates if a warning comment is added in case of duplication.
	 */
	public void identify(final SmartElement signableElement, final boolean log);

	/**
	 * @return the group containing the reinforcement described by the signature.
	 */
	public default ReinforcementGroup getGroup() {
		return null;
	}
}
