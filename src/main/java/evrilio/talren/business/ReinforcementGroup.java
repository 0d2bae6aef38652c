package evrilio.talren.business;

import evrilio.common.Serialed;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Groupe de renforcements : ses membres sont activés ensemble, sous la signature du groupe.
 * Il s'enregistre avant les renforcements, qui le retrouvent par son numéro de série.
 */
public interface ReinforcementGroup extends Serialed, XMLExportablePrototype {

    /**
     * Donne la signature du groupe, qui le désigne dans les phases et les situations.
     * @return la signature du groupe
     */
    ReinforcementSignature getSignature();
}
