/*
 * An extra chart drawing bound to a nail shear profile and the index of a selected shear value.
 */
package evrilio.talren.gui.graph;

import evrilio.talren.business.NailShearProfile;

public interface ShearValueSelectionLine extends AdditionalDrawing
{    
    public NailShearProfile getNailShearProfile();
    public int getSelectedShearValueIndex();
}
