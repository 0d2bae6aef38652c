package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.SingleLinearLoad;

/**
 * erreur si le point d'application d'une charge de la famille est à droite de l'abscisse maximale du projet
 */
public class LinearLoadFamilyPointXOutsideXMaxError extends AbstractCachedControl<LinearLoadFamily> {

    /**
     * constructeur
     * 
     * @param pLinearLoadFamily la famille de charges linéaires à contrôler
     */
    public LinearLoadFamilyPointXOutsideXMaxError(LinearLoadFamily pLinearLoadFamily) {
        super(pLinearLoadFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleLinearLoad load : controllable) {
            if (load.getPointX() > controllable.getProject().getXMax()) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("x_charge_lineaire_superieur_xmax_erreur"); //$NON-NLS-1$
    }
}
