package evrilio.talren.business;

/**
 * This is the proceeded implementation of <code>AbstractLinearLoad</code>, giving access
 * to the <code>Entered</code> properties of a linear <i>load</i>.
 */
public interface ConcreteLinearLoad extends ConcreteLoad {

	/**
	 * Gives a <b>flag for the X coordinate</b> of the <i>load</i> point.
	 * @return a <b>flag for the X coordinate</b> of the <i>load</i> point
	 */
	boolean isPointXEntered();
	
	/**
	 * Sets a <b>flag for the X coordinate</b> of the <i>load</i> point.
	 * @param pointXEntered a <b>flag for the X coordinate</b> of the <i>load</i> point to be set
	 */
	void setPointXEntered(boolean pointXEntered);
	
	/**
	 * Gives a <b>flag for the Y coordinate</b> of the <i>load</i> point.
	 * @return a <b>flag for the Y coordinate</b> of the <i>load</i> point
	 */
	boolean isPointYEntered();

	/**
	 * Sets a <b>flag for the Y coordinate</b> of the <i>load</i> point.
	 * @param pointYEntered a <b>flag for the Y coordinate</b> of the <i>load</i> point to be set
	 */
	void setPointYEntered(boolean pointYEntered);
	
}
