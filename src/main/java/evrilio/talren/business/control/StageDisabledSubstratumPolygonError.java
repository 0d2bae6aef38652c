package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;

/**
 * erreur si un polygone du fond du modèle (bordé par le fond du substratum) est désactivé dans la phase
 */
public class StageDisabledSubstratumPolygonError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageDisabledSubstratumPolygonError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return getFaultyPolygons().isEmpty();
    }

    /**
     * récupère les polygones du fond du modèle désactivés dans la phase
     * 
     * @return les polygones fautifs
     */
    private Sequence<Polygon> getFaultyPolygons() {
        // A polygon is faulty only when it is a bottom polygon and is disabled in this stage.
        // Other disabled polygons are not reported by this control.
        return StagePolygons.select(controllable, polygon -> polygon.isSubstratumPolygon() && !controllable.isPolygonEnabled(polygon));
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
        // The faulty polygons are selected again here, so the names reflect the stage as it is
        // when the message is built.
        return Resource.getLabel("polygone_substratum_desactive_erreur", "%p", StagePolygons.getNames(getFaultyPolygons())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
