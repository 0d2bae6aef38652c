package evrilio.talren.business.control;

import java.util.Set;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;

/**
 * erreur si un polygone actif de la phase n'est relié au fond du modèle par aucune chaîne de polygones actifs voisins :
 * il flotte, par exemple au-dessus d'un polygone désactivé
 */
public class StageOrphanPolygonError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageOrphanPolygonError(Stage pStage) {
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
     * récupère les polygones actifs que l'on n'atteint pas depuis les polygones actifs du fond du modèle ; sans
     * polygone de fond (géométrie non fermée par le substratum), aucun polygone n'est fautif
     * 
     * @return les polygones fautifs
     */
    private Sequence<Polygon> getFaultyPolygons() {
        // This looks for bottom polygons whether they are enabled or not. A single disabled bottom
        // polygon is enough to run the check.
        if (StagePolygons.select(controllable, Polygon::isSubstratumPolygon).isEmpty()) {
            return new SmartList<>();
        }
        // The search goes only through polygons enabled in this stage.
        Set<Polygon> supported = StagePolygons.reach(controllable, controllable::isPolygonEnabled, Polygon::isSubstratumPolygon);
        // A disabled polygon is never reported, even when nothing reaches it.
        return StagePolygons.select(controllable, polygon -> controllable.isPolygonEnabled(polygon) && !supported.contains(polygon));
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
        return Resource.getLabel("polygone_orphelin_erreur", "%p", StagePolygons.getNames(getFaultyPolygons())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
