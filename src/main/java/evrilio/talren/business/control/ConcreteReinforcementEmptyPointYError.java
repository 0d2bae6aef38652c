package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ConcreteReinforcement;

/**
 * vérification servant à indiquer que le mouvement du point de renforcement est vide pour l'ordonnée
 */
public class ConcreteReinforcementEmptyPointYError extends AbstractCachedControl<ConcreteReinforcement> {

    /**
     * constructeur
     * 
     * @param pConcreteReinforcement le renforcement à contrôler
     */
    public ConcreteReinforcementEmptyPointYError(ConcreteReinforcement pConcreteReinforcement) {
        super(pConcreteReinforcement);
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Passes only once the reinforcement ordinate has been entered. Only its presence is
        // checked here, not its value.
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
        // A missing ordinate is an error. The abscissa is checked by a separate control with its
        // own label.
        return Resource.getLabel("y_renforcement_doit_etre_saisi_erreur"); //$NON-NLS-1$
    }
}
