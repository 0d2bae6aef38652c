package evrilio.talren.business.control;

import java.util.Set;
import java.util.function.Predicate;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Stage;

/**
 * erreur si un polygone actif de substratum (sans couche de sol) n'est pas relié au substratum du fond du modèle par
 * une chaîne de polygones actifs de substratum
 */
public class StageOrphanSubstratumError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageOrphanSubstratumError(Stage pStage) {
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
     * récupère les polygones actifs de substratum que l'on n'atteint pas, de substratum en substratum, depuis les
     * polygones du fond du modèle ; sans polygone de fond, aucun polygone n'est fautif
     * 
     * @return les polygones fautifs
     */
    private Sequence<Polygon> getFaultyPolygons() {
        // Bottom polygons are looked for whatever their state. With none at all, the control
        // passes.
        if (StagePolygons.select(controllable, Polygon::isSubstratumPolygon).isEmpty()) {
            return new SmartList<>();
        }
        // A substratum polygon here is one that is enabled and has no soil layer assigned in this
        // stage.
        Predicate<Polygon> substratum = polygon -> controllable.isPolygonEnabled(polygon)
                && controllable.getAffectedSoilLayerForPolygon(polygon) == null;
        // The chain runs only from substratum to substratum, so a soil polygon between two
        // substratum blocks cuts the upper block off.
        Set<Polygon> attached = StagePolygons.reach(controllable, substratum, Polygon::isSubstratumPolygon);
        // Soil polygons and disabled polygons are never reported by this control.
        return StagePolygons.select(controllable, polygon -> substratum.test(polygon) && !attached.contains(polygon));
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
        return Resource.getLabel("substratum_orphelin_erreur", "%p", StagePolygons.getNames(getFaultyPolygons())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
