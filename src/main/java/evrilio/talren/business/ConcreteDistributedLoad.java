package evrilio.talren.business;

/**
 * This is the proceeded implementation of <code>AbstractDistributedLoad</code>. It has the same purpose
 * as <code>ConcreteLinearLoad</code>, that is to give access to the <code>Entered</code> properties
 * of a distributed <i>load</i>.
 */
public interface ConcreteDistributedLoad extends ConcreteLoad {

	/**
	 * Gives a <b>flag for the 1st X coordinate</b> of the distributed <i>load</i>.
	 * @return a <b>flag for the 1st X coordinate</b> of the distributed <i>load</i>
	 */
	boolean isPoint1XEntered();
	
	/**
	 * Sets a <b>flag for the 1st X coordinate</b> of the distributed <i>load</i>.
	 * @param point1XEntered a <b>flag for the 1st X coordinate</b> of the distributed <i>load</i> to be set
	 */
	void setPoint1XEntered(boolean point1XEntered);
	
	/**
	 * Gives a <b>flag for the 1st Y coordinate</b> of the distributed <i>load</i>.
	 * @return a <b>flag for the 1st Y coordinate</b> of the distributed <i>load</i>
	 */
	boolean isPoint1YEntered();
	
	/**
	 * Sets a <b>flag for the 1st Y coordinate</b> of the distributed <i>load</i>.
	 * @param point1YEntered a <b>flag for the 1st Y coordinate</b> of the distributed <i>load</i> to be set
	 */
	void setPoint1YEntered(boolean point1YEntered);
	
	/**
	 * Gives a <b>flag for the 2nd X coordinate</b> of the distributed <i>load</i>.
	 * @return a <b>flag for the 2nd X coordinate</b> of the distributed <i>load</i>
	 */
	boolean isPoint2XEntered();
	
	/**
	 * Sets a <b>flag for the 2nd X coordinate</b> of the distributed <i>load</i>.
	 * @param point2XEntered a <b>flag for the 2nd X coordinate</b> of the distributed <i>load</i> to be set
	 */
	void setPoint2XEntered(boolean point2XEntered);
	
	/**
	 * Gives a <b>flag for the 2nd Y coordinate</b> of the distributed <i>load</i>.
	 * @return a <b>flag for the 2nd Y coordinate</b> of the distributed <i>load</i>
	 */
	boolean isPoint2YEntered();

	/**
	 * Sets a <b>flag for the 2nd Y coordinate</b> of the distributed <i>load</i>.
	 * @param point2YEntered a <b>flag for the 2nd Y coordinate</b> of the distributed <i>load</i> to be set
	 */
	void setPoint2YEntered(boolean point2YEntered);
	
}
