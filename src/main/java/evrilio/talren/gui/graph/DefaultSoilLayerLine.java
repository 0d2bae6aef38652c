/*
 * Immutable pairing of a nail shear profile with one numeric position, returned unchanged by the
 * getters.
 */
package evrilio.talren.gui.graph;

import evrilio.talren.business.NailShearProfile;

public class DefaultSoilLayerLine
implements SoilLayerLine {
    private final NailShearProfile nailShearProfile;
    private final double point;

    public DefaultSoilLayerLine(NailShearProfile nailShearProfile, double point){
        this.nailShearProfile = nailShearProfile;
        this.point = point;
    }

    @Override
    public NailShearProfile getNailShearProfile(){ return nailShearProfile; }

    @Override
    public double getPoint() { return point; }
}
