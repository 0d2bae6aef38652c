package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * avertissement si le titre du calcul n'est pas renseigné
 */
public class ProjectEmptyCalculationTitleWarning extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectEmptyCalculationTitleWarning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A missing title and one made only of spaces both warn; the null test comes first, so
        // trim is never reached on null.
        return controllable.getCalculationTitle() != null && !controllable.getCalculationTitle().trim().isEmpty();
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
        return Resource.getLabel("titre_calcul_vide_avertissement"); //$NON-NLS-1$
    }
}
