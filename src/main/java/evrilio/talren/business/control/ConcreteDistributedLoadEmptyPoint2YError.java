package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ConcreteDistributedLoad;

/**
 * vérification servant à indiquer que le mouvement de la charge répartie en Point 2 est vide pour l'ordonnée
 */
public class ConcreteDistributedLoadEmptyPoint2YError extends AbstractCachedControl<ConcreteDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pConcreteDistributedLoad la charge à contrôler
     */
    public ConcreteDistributedLoadEmptyPoint2YError(ConcreteDistributedLoad pConcreteDistributedLoad) {
        super(pConcreteDistributedLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only once the point 2 ordinate has been entered. Only its presence is checked
        // here, not its value.
        return controllable.isPoint2YEntered();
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
        // The label key calls point 2 the "droit" ordinate. Point 1 uses the "gauche" key.
        return Resource.getLabel("y_droit_charge_repartie_doit_etre_saisi_erreur"); //$NON-NLS-1$
    }
}
