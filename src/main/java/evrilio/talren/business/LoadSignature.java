package evrilio.talren.business;

import evrilio.common.xml.SmartElement;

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

    /**
     * Writes in the given element the attributes that find the signed load again when the project is read
     * ({@code load}, {@code family} and {@code member}, or {@code group}).
     *
     * @param wrapper the element to complete
     */
    public void identify(SmartElement wrapper);
}
