package evrilio.talren.business.control;

import java.awt.geom.Point2D;
import java.util.stream.Collectors;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Point;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * avertissement si un clou actif de la phase est posé le long de l'enveloppe du talus : sa tête, son milieu et sa
 * queue sont sur l'enveloppe, il ne traverse pas le sol
 */
public class StageNailAlongEnvelopeWarning extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNailAlongEnvelopeWarning(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return getNailsAlongEnvelope().isEmpty();
    }

    /**
     * récupère les clous actifs de la phase posés le long de l'enveloppe
     * 
     * @return les clous fautifs
     */
    private Sequence<CompiledNail> getNailsAlongEnvelope() {
        List2<CompiledNail> nails = new SmartList<>();
        AutomaticEnvelope<Segment, Point> envelope = controllable.getProject().getSlopeEnvelope(controllable);
        if (envelope == null) {
            // Without an envelope no nail can be along it, and the list stays empty.
            // StageInvalidAutomaticEnvelopeError reports the missing envelope.
            return nails;
        }
        // Every compiled nail of the project is scanned. The stage filter comes next, through
        // isReinforcementEnabled.
        for (CompiledNail nail : controllable.getProject().getCompiledReinforcements(CompiledNail.class)) {
            Point2D head = nail.getPoint();
            Point2D tail = nail.getTailPoint();
            // As an example, head (0, 10) and tail (4, 6) give middle (2, 8). A nail whose two
            // ends touch the envelope but whose middle lies in the soil is not flagged.
            Point2D middle = new Point2D.Double((head.getX() + tail.getX()) / 2.0, (head.getY() + tail.getY()) / 2.0);
            // All three points must be on the envelope; one point off it is enough to clear the
            // nail.
            if (controllable.isReinforcementEnabled(nail.getSignature()) && envelope.isPointInEnvelope(head)
                    && envelope.isPointInEnvelope(middle) && envelope.isPointInEnvelope(tail)) {
                nails.add(nail);
            }
        }
        return nails;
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
        // The names are joined with a comma and a space, in the order of the compiled nails. The
        // list is computed again for the message.
        String names = getNailsAlongEnvelope().stream().map(CompiledNail::getName).collect(Collectors.joining(", ")); //$NON-NLS-1$
        return Resource.getLabel("clou_le_long_enveloppe_avertissement", "%c", names); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
