package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * erreur si l'abscisse maximale du projet n'est pas strictement supérieure à l'abscisse minimale
 */
public class ProjectXMaxInferiorToXMinError extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectXMaxInferiorToXMinError(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The comparison is strict, so equal bounds fail (for example xmin 10 and xmax 10). A NaN
        // bound also fails, because every comparison with NaN is false.
        return controllable.getXMax() > controllable.getXMin();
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
        return Resource.getLabel("xmax_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
