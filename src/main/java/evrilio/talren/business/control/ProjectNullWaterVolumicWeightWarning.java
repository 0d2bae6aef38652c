package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;

/**
 * avertissement si le poids volumique de l'eau est nul
 */
public class ProjectNullWaterVolumicWeightWarning extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectNullWaterVolumicWeightWarning(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // This is an exact comparison. Any nonzero value passes, however small or negative. -0.0
        // equals 0.0 in Java, so it warns, while NaN compares unequal and passes.
        return controllable.getWaterVolumicWeight() != 0.0;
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
        return Resource.getLabel("poids_volumique_eau_zero_avertissement"); //$NON-NLS-1$
    }
}
