package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Point;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * erreur si un segment de l'enveloppe du talus revient vers la gauche (surplomb) : parcourue de l'abscisse minimale à
 * l'abscisse maximale, l'enveloppe ne doit jamais reculer
 */
public class StageInvalidEnvelopeSegmentError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageInvalidEnvelopeSegmentError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The envelope is requested for this stage, so it depends on the stage's state.
        AutomaticEnvelope<Segment, Point> envelope = controllable.getProject().getSlopeEnvelope(controllable);
        if (envelope == null) {
            // une enveloppe introuvable est signalée par StageInvalidAutomaticEnvelopeError
            return true;
        }
        for (int i = 0; i < envelope.getEnvelopeEdges().length; i++) {
            Point input = envelope.getInputtingVertexForEdgeAt(i);
            Point output = envelope.getOutputtingVertexForEdgeAt(i);
            // An edge fails only if its output vertex lies left of its input vertex by more than
            // Edge.ON_EDGE_TOLERANCE. A vertical edge passes, and so does a step back within the
            // tolerance. Edges missing a vertex are skipped.
            if (input != null && output != null && output.getX() < input.getX() - Edge.ON_EDGE_TOLERANCE) {
                return false;
            }
        }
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
        return Resource.getLabel("segment_enveloppe_invalide_erreur"); //$NON-NLS-1$
    }
}
