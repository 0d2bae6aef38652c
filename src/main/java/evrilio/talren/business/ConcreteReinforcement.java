package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * This is the proceeded implementation of <code>AbstractReinforcement</code>, and ensures that
 * users wishing to use <i>proceeded reinforcements</i> have a way to obtain an instance.
 */
public interface ConcreteReinforcement
extends GeneralReinforcement, XMLExportablePrototype, Controllable, Commentable, Nameable {

	/**
	 * Gives the <b>parent</b> <i>project</i> of this <i>reinforcement</i>.
	 * @return the parent<i> project</i> of this <i>reinforcement</i>.
	 */
	Project getProject();
	
	/**
	 * Gives a <b>flag for the X coordinate</b> of the <i>reinforcement</i> point.
	 * @return a <b>flag for the X coordinate</b> of the <i>reinforcement</i> point
	 */
	boolean isPointXEntered();
	
	/**
	 * Sets a <b>flag for the X coordinate</b> of the <i>reinforcement</i> point.
	 * @param pointXEntered a <b>flag for the X coordinate</b> of the <i>reinforcement</i> point
	 */
	void setPointXEntered(boolean pointXEntered);
	
	/**
	 * Gives a <b>flag for the Y coordinate</b> of the <i>reinforcement</i> point.
	 * @return a <b>flag for the Y coordinate</b> of the <i>reinforcement</i> point
	 */
	boolean isPointYEntered();
	
	/**
	 * Sets a <b>flag for the Y coordinate</b> of the <i>reinforcement</i> point.
	 * @param pointYEntered a <b>flag for the Y coordinate</b> of the <i>reinforcement</i> point
	 */
	void setPointYEntered(boolean pointYEntered);
	
}
