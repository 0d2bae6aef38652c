package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ConcreteStrip;

/**
 * avertissement si la bande de terrain a mu0 strictement inférieur à mu1
 */
public class ConcreteStripMu0InferiorToMu1Warning extends AbstractCachedControl<ConcreteStrip> {

    /**
     * constructeur
     * 
     * @param pConcreteStrip la bande à contrôler
     */
    public ConcreteStripMu0InferiorToMu1Warning(ConcreteStrip pConcreteStrip) {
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

        // Equal values pass. The warning appears only when mu0 is strictly below mu1, for example
        // 0.3 against 0.4.
        return controllable.getMu0() >= controllable.getMu1();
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
        return Resource.getLabel("mu0_plus_petit_mu1_avertissement"); //$NON-NLS-1$
    }
}
