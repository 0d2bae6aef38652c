package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * avertissement si le numéro d'affaire du projet n'est pas renseigné
 */
public class ProjectEmptyBusinessNumberWarning extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectEmptyBusinessNumberWarning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A missing business number and one made only of spaces both warn; the null test comes
        // first, so trim is never reached on null.
        return controllable.getBusinessNumber() != null && !controllable.getBusinessNumber().trim().isEmpty();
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
        return Resource.getLabel("numero_affaire_vide_avertissement"); //$NON-NLS-1$
    }
}
