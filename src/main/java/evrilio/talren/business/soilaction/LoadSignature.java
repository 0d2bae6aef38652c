package evrilio.talren.business.soilaction;

import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Designable;
import evrilio.talren.business.Project;

/**
 * The interface of loads signature.
 */
public interface LoadSignature extends Designable {

    /**
     * Indicates whether this signature is valid in the specified Project or not.
     *
     * @param project The project to which this signature must be validates
     *
     * @return true if this signature is valid, false otherwise
     */
    public boolean isSignatureValid(Project project);

    public void identify(SmartElement wrapper, boolean ground);

    public void identify(SmartElement wrapper, double delayedRelaxationFactor);

    /**
     * Returns the load signature group; null by default.
     *
     * @return the load signature group or null
     */
    public default LoadGroup getGroup() {
        return null;
    }
}
