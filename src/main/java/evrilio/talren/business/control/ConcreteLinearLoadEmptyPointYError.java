package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ConcreteLinearLoad;

/**
 * vérification servant à indiquer que le mouvement du point de charge linéaire est vide pour l'ordonnée
 */
public class ConcreteLinearLoadEmptyPointYError extends AbstractCachedControl<ConcreteLinearLoad> {

    /**
     * constructeur
     * 
     * @param pConcreteLinearLoad la charge à contrôler
     */
    public ConcreteLinearLoadEmptyPointYError(ConcreteLinearLoad pConcreteLinearLoad) {
        super(pConcreteLinearLoad);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only once the linear load ordinate has been entered. Only its presence is checked
        // here, not the value.
        return controllable.isPointYEntered();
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
        // A missing ordinate is an error. The abscissa has its own separate check and message.
        return Resource.getLabel("y_charge_lineaire_doit_etre_saisi_erreur"); //$NON-NLS-1$
    }
}
