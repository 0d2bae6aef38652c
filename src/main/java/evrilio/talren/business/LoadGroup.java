package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Groupe de surcharges : ses membres sont activés et pondérés ensemble, sous la signature du groupe.
 * Il s'enregistre avant les surcharges, qui le retrouvent par son numéro de série.
 */
public interface LoadGroup extends ReadOnlyLoadGroup, Serialed, XMLExportablePrototype {

}
