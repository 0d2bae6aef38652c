package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * erreur si le projet n'a aucun jeu de coefficients partiels de sécurité
 */
public class ProjectNoSafetyFactorSetDefinedError extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectNoSafetyFactorSetDefinedError(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Any positive count passes. A project with zero sets fails, and this is an error, not a
        // warning.
        return controllable.getSafetyFactorSetCount() > 0;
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
        return Resource.getLabel("aucun_jeu_coefficients_erreur"); //$NON-NLS-1$
    }
}
