package evrilio.talren.business;

/**
 * This is the unmodifiable extension of <code>GeneralLoad</code> with <i>unicity</i> and
 * <i>psi-factored</i> specific getters.
 */
public interface SingleLoad extends GeneralLoad, Activable {

	/**
	 * Gives the <b>absolute value</b> for the <i>load</i>.
	 * @return the <b>absolute value</b> for the <i>load</i>
	 */
	double getAbsoluteQ();

	/**
	 * Gives the <b>orientation</b> for the <i>load</i>.
	 * @return the<b> orientation</b> for the <i>load</i>
	 */
	double getAngle();

	/**
	 * Gives the signature of the load, which is a different type from the reinforcement signature.
	 */
	LoadSignature getSignature();

}
