package evrilio.talren.business.soilaction;

import evrilio.talren.business.AnchorWizardable;

/**
 * Concrete anchor.<br/>
 */
public interface ConcreteAnchor extends ConcreteReinforcement, AnchorWizardable {
	/**
	 * Returns an enum that indicates from which type of reinforcement the frictional reinforcements are calculated.
	 * 
	 * @return An enum that indicates from which type of reinforcement the frictional reinforcements are calculated.
	 */
	public QsOrigin getQsOrigin();

	/**
	 * Sets an enum that indicates from which type of reinforcement the frictional reinforcements are calculated.
	 * 
	 * @param qsOrigin An enum that indicates from which type of reinforcement the frictional reinforcements are calculated.
	 */
	public void setQsOrigin(QsOrigin qsOrigin);

	/**
	 * Tells if the Rqs for the anchor is calculated from Qs and alpha or is entered by the user.
	 * 
	 * @return True if the Rqs for the anchor is calculated from Qs and alpha; false if it is entered by the user.
	 */
	public boolean isRqsCalculatedFromQsAndAlpha();

	/**
	 * Indicates if the Rqs for the anchor is calculated from Qs and alpha or is entered by the user.
	 * 
	 * @param rqsCalculatedFromQsAndAlpha True if the Rqs for the anchor is calculated from Qs and alpha; false if it is entered by the user.
	 */
	public void setRqsCalculatedFromQsAndAlpha(boolean rqsCalculatedFromQsAndAlpha);
}
