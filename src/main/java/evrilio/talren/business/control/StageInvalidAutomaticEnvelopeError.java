package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.Point;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * erreur si l'enveloppe du talus ne peut pas être déterminée dans la phase : elle doit aller de l'abscisse minimale à
 * l'abscisse maximale du projet par des segments qui se suivent
 */
public class StageInvalidAutomaticEnvelopeError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageInvalidAutomaticEnvelopeError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        AutomaticEnvelope<Segment, Point> envelope = controllable.getProject().getSlopeEnvelope(controllable);
        // An envelope that cannot be built fails here. StageInvalidEnvelopeSegmentError passes in
        // this case and leaves it to this control.
        if (envelope == null) {
            return false;
        }
        Segment[] segments = envelope.getEnvelopeEdges();
        // An envelope with no edges fails too. The edges are put in a SmartList so the validity
        // rule for manual envelopes is applied to them.
        return segments.length > 0 && ManualEnvelope.isValidEnvelope(controllable.getProject(), new SmartList<>(segments));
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
        return Resource.getLabel("enveloppe_automatique_invalide_erreur"); //$NON-NLS-1$
    }
}
