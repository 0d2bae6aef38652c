package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * avertissement si l'inclinaison de la bande est négative (elle remonte dans le talus)
 */
public class RealStripNegativeAngleWarning extends AbstractCachedControl<RealStrip> {

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNegativeAngleWarning(RealStrip pRealStrip) {
        super(pRealStrip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getAngle() >= 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("angle_bande_negatif_avertissement"); //$NON-NLS-1$
    }
}
