package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.LoadFamily;

/**
 * erreur si le schéma de nom de la famille de charges est vide
 */
public class LoadFamilyEmptyNameError extends AbstractCachedControl<LoadFamily<?, ?>> {

    /**
     * constructeur
     * 
     * @param pLoadFamily la famille de charges à contrôler
     */
    public LoadFamilyEmptyNameError(LoadFamily<?, ?> pLoadFamily) {
        super(pLoadFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A schema made only of spaces counts as empty; the schema of the name operator is tested,
        // not any name built from it.
        return !controllable.getNameOperator().getSchema().trim().isEmpty();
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
        return Resource.getLabel("nom_charge_vide_erreur"); //$NON-NLS-1$
    }
}
