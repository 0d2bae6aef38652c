package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * avertissement si la largeur de la bande est nulle
 */
public class RealStripNullWidthWarning extends AbstractCachedControl<RealStrip> {

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullWidthWarning(RealStrip pRealStrip) {
        super(pRealStrip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getWidth() != 0.0;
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
        return Resource.getLabel("largeur_bande_zero_avertissement"); //$NON-NLS-1$
    }
}
