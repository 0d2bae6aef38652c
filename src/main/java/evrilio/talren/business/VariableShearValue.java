/*
 * Contract for one point and shear pair attached to a nail, with control checks, XML export and a
 * role as a modification source.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.control.Controllable;

public interface VariableShearValue extends Controllable,
                                         XMLExportablePrototype,
                                         ModificationSource {
    public abstract double getPoint();

    public abstract void setPoint(double point);

    public abstract double getShear();

    public abstract void setShear(double shear);

    /**
     * Makes a copy that takes the given nail as its argument.
     */
    public abstract VariableShearValue getClone(ConcreteNail nail);
}
