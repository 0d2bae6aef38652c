package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ConcreteStrip;

/**
 * avertissement si la bande de terrain a un poids volumique de remblai à zéro
 */
public class ConcreteStripNullBackfillVolumicWeightWarning extends AbstractCachedControl<ConcreteStrip> {

    /**
     * constructeur
     * 
     * @param pConcreteStrip la bande à contrôler
     */
    public ConcreteStripNullBackfillVolumicWeightWarning(ConcreteStrip pConcreteStrip) {
        super(pConcreteStrip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // seule la première bande du projet est contrôlée
        if (Tools.indexOf(Tools.filterSubtype(ProjectUtils.getProject().getReinforcements(), ConcreteStrip.class), controllable) != 0) {
            // Every strip other than the first ConcreteStrip among the project's reinforcements
            // passes without a check.
            return true;
        }

        // This is an exact comparison: a tiny value such as 1e-9 passes. -0.0 equals 0.0 in Java,
        // so it triggers the warning.
        return controllable.getBackfillVolumicWeight() != 0.0;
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
        return Resource.getLabel("poids_remblai_bande_zero_avertissement"); //$NON-NLS-1$
    }
}
