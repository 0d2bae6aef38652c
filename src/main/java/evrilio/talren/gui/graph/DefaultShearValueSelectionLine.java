/*
 * Immutable pairing of a nail shear profile with the index of one selected shear value. Both are
 * stored exactly as given and returned unchanged.
 */
package evrilio.talren.gui.graph;

import evrilio.talren.business.NailShearProfile;

public class DefaultShearValueSelectionLine
implements ShearValueSelectionLine {
    private final NailShearProfile nailShearProfile;
    /**
     * Stored without any range check against the profile.
     */
    private final int selectedShearValueIndex;
    
    public DefaultShearValueSelectionLine(NailShearProfile nailShearProfile, int selectedShearValueIndex){
        this.nailShearProfile = nailShearProfile;
        this.selectedShearValueIndex = selectedShearValueIndex;
    }
    
    @Override
    public NailShearProfile getNailShearProfile() { return nailShearProfile; }

    @Override
    public int getSelectedShearValueIndex() { return selectedShearValueIndex; }    
}
