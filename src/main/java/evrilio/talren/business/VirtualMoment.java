package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Moment virtuel : le i-ième moment d'une famille de moments, dont les valeurs sont lues dans les
 * opérateurs de la famille.
 */
public abstract class VirtualMoment extends VirtualLoad<VirtualMoment, MomentFamily> implements CompiledMoment {

    /**
     * Crée le moment de rang donné.
     * @param index le rang du moment dans sa famille
     */
    protected VirtualMoment(int index) {
        super(index);
    }

    /**
     * Magnitude of the moment, sign dropped: M = -12 gives 12.
     */
    @Override
    public double getAbsoluteQ() {
        return Math.abs(getM());
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Bounds come from the static helpers of RealMoment, so virtual and real moments are drawn
        // and selected alike.
        return RealMoment.getGraphicalBounds(this, paintInfo);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return RealMoment.getSelectionBounds(this, paintInfo);
    }

    @Override
    public String getClassName() {
        // One label shared by every member of a moment family.
        return Resource.getLabel("moment_de_famille");
    }
}
