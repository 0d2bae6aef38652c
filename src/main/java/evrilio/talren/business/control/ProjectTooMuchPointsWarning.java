package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * vérifie que le nombre de points dans un projet ne dépasse pas une valeur maximale
 */
public class ProjectTooMuchPointsWarning extends AbstractCachedControl<Project> {

    /** le nombre maximum de points avant avertissement */
    private static final int POINT_NUMBER_MAX = 100;

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectTooMuchPointsWarning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Exactly 100 points passes. The warning starts at 101.
        return controllable.getPointCount() <= POINT_NUMBER_MAX;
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
        // The same constant feeds both the test and the message, so changing it keeps the two
        // consistent.
        return Resource.getLabel("nombre_points_maximum_avertissement", new String[] {"%u", String.valueOf(POINT_NUMBER_MAX)}); //$NON-NLS-1$
    }
}
