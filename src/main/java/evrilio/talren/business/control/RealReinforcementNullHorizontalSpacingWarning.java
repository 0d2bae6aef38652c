package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * avertissement si l'espacement horizontal du renforcement est nul
 */
public class RealReinforcementNullHorizontalSpacingWarning extends AbstractCachedControl<RealReinforcement> {

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementNullHorizontalSpacingWarning(RealReinforcement pRealReinforcement) {
        super(pRealReinforcement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getHorizontalSpacing() != 0.0;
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
        return Resource.getLabel("espacement_renforcement_zero_avertissement"); //$NON-NLS-1$
    }
}
