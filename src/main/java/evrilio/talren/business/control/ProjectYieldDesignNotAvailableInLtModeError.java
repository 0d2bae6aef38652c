package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.Launcher;

/**
 * erreur si, dans Talren LT, une situation du projet est calculée à la rupture
 */
public class ProjectYieldDesignNotAvailableInLtModeError extends AbstractCachedControl<Project> {

    /**
     * constructeur
     * 
     * @param pProject le projet à contrôler
     */
    public ProjectYieldDesignNotAvailableInLtModeError(Project pProject) {
        super(pProject);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Outside LT mode the control always passes without looking at the stages.
        if (!Launcher.isLtMode()) {
            return true;
        }
        for (Stage stage : controllable.getStages()) {
            for (Situation situation : stage.getSituations()) {
                // Any single yield-design situation fails the project, even one with no safety
                // factor set. The Eurocode warnings do skip that case.
                if (situation.getCalculationMethod().isYieldDesign()) {
                    return false;
                }
            }
        }
        // A project with no situations passes.
        return true;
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
        return Resource.getLabel("calcul_rupture_indisponible_lt_erreur"); //$NON-NLS-1$
    }
}
