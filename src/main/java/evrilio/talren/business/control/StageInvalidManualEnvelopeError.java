/*
 * Error control for a stage whose envelope is defined by hand: it passes when the envelope is
 * automatic, and otherwise asks ManualEnvelope.isValidEnvelope to judge the current project's
 * envelope segments.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;

/**
 * vérification servant à indiquer si l'enveloppe définie manuellement est valable
 */
public class StageInvalidManualEnvelopeError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage l'étape à contrôler
     */
    public StageInvalidManualEnvelopeError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // An envelope that is not defined manually has nothing to validate here, so the control
        // passes.
        if (!controllable.isEnvelopeManuallyDefined()) {
            return true;
        }

        // The project comes from ProjectUtils, not from the stage, and the segments are passed as
        // a new SmartList built from them.
        return ManualEnvelope.isValidEnvelope(ProjectUtils.getProject(), new SmartList<>(controllable.getEnvelopeSegments()));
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
        return Resource.getLabel("enveloppe_xmin_xmax_erreur"); //$NON-NLS-1$
    }
}
