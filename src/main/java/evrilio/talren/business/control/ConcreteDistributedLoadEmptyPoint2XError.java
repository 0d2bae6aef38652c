package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ConcreteDistributedLoad;

/**
 * vérification servant à indiquer que le mouvement de la charge répartie en Point 2 est vide pour l'abscisse
 */
public class ConcreteDistributedLoadEmptyPoint2XError extends AbstractCachedControl<ConcreteDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pConcreteDistributedLoad la charge à contrôler
     */
    public ConcreteDistributedLoadEmptyPoint2XError(ConcreteDistributedLoad pConcreteDistributedLoad) {
        super(pConcreteDistributedLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only once the point 2 abscissa has been entered. Only its presence is checked
        // here, not its value.
        return controllable.isPoint2XEntered();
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
        // The label key calls point 2 the "droit" abscissa. Point 1 uses the "gauche" key.
        return Resource.getLabel("x_droit_charge_repartie_doit_etre_saisi_erreur"); //$NON-NLS-1$
    }
}
