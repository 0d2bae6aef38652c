package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si le schéma de nom de la famille de renforcements est vide
 */
public class ReinforcementFamilyEmptyNameError extends AbstractCachedControl<ReinforcementFamily<?, ?>> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyEmptyNameError(ReinforcementFamily<?, ?> pReinforcementFamily) {
        super(pReinforcementFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // trim() makes a schema made only of spaces fail exactly like an empty one. Blanks around
        // a real schema do not make it fail.
        return !controllable.getNameOperator().getSchema().trim().isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        // This is an error, not a warning, because a family must have a name schema.
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("nom_renforcement_vide_erreur"); //$NON-NLS-1$
    }
}
