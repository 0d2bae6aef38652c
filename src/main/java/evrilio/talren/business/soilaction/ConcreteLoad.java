package evrilio.talren.business.soilaction;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.Commentable;
import evrilio.talren.business.control.Controllable;

/**
 * Concrete load.<br/>
 */
public interface ConcreteLoad extends GeneralLoad, XMLExportablePrototype, Controllable, Commentable {
}
