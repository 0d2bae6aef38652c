/*
 * An extra chart drawing tied to a nail shear profile and one point value.
 */
package evrilio.talren.gui.graph;

import evrilio.talren.business.NailShearProfile;

public interface SoilLayerLine extends AdditionalDrawing
{    
    public NailShearProfile getNailShearProfile();
    public double getPoint();
}
