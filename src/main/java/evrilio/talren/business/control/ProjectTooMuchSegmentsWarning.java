package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * vérifie que le nombre de segments dans un projet ne dépasse pas une valeur maximale
 */
public class ProjectTooMuchSegmentsWarning extends AbstractCachedControl<Project> {

    /** le nombre maximum de segments avant avertissement */
    private static final int SEGMENT_NUMBER_MAX = 100;

    /**
     * constructeur
     * 
     * @param project le projet à contrôler
     */
    public ProjectTooMuchSegmentsWarning(Project project) {
        super(project);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Exactly 100 segments passes. The warning starts at 101.
        return controllable.getSegmentCount() <= SEGMENT_NUMBER_MAX;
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
        return Resource.getLabel("nombre_segments_maximum_avertissement", new String[] {"%u", String.valueOf(SEGMENT_NUMBER_MAX)}); //$NON-NLS-1$
    }

}
