package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * Settable load tied to its parent project, adding the export, control and comment contracts to
 * the general load.
 */
public interface ConcreteLoad extends GeneralLoad, Serialed, XMLExportablePrototype, Controllable, Commentable {

	/**
	 * Gives the <b>parent</b> <i>project</i> of this <i>load</i>.
	 * @return the parent<i> project</i> of this <i>load</i>.
	 */
	Project getProject();
	
}
