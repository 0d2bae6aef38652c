package evrilio.talren.business.control;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * erreur si des polygones désactivés forment un vide fermé dans le sol : entourés d'autres polygones, ils ne touchent ni
 * la surface ni les bords du modèle
 */
public class StagePolygonHoleError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StagePolygonHoleError(Stage pStage) {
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
     * récupère les polygones désactivés dont le groupe (polygones désactivés voisins) n'a aucun segment libre, c'est à
     * dire ne bordant qu'un seul polygone (surface du talus ou bord du modèle)
     * 
     * @return les polygones fautifs
     */
    private Sequence<Polygon> getFaultyPolygons() {
        // Disabled means disabled in this stage. The same polygon can be enabled in another stage.
        Predicate<Polygon> disabled = polygon -> !controllable.isPolygonEnabled(polygon);
        Sequence<Polygon> polygons = controllable.getProject().getPolygons();
        List2<Polygon> faultyPolygons = new SmartList<>();
        // Each group is explored once. Polygons already placed in a group are skipped as starting
        // points.
        Set<Polygon> seen = new HashSet<>();
        for (Polygon polygon : StagePolygons.select(controllable, disabled)) {
            if (seen.contains(polygon)) {
                continue;
            }
            // This is the group of disabled polygons joined through shared segments. It always
            // holds the starting polygon, which is itself disabled.
            Set<Polygon> group = StagePolygons.reach(controllable, disabled, polygon::equals);
            seen.addAll(group);
            // Free segments are tested against every polygon of the project, enabled or not. Only
            // a segment that no other polygon shares counts as the surface or the model border.
            if (group.stream().noneMatch(member -> hasFreeSegment(member, polygons))) {
                // Members are re-selected in project order, because the group is a HashSet. Groups
                // never overlap, so no name is listed twice.
                faultyPolygons.addAll(StagePolygons.select(controllable, group::contains));
            }
        }
        return faultyPolygons;
    }

    /** indique si un segment du polygone ne borde aucun autre polygone */
    private static boolean hasFreeSegment(Polygon polygon, Sequence<Polygon> polygons) {
        for (Segment segment : StagePolygons.getAllSegments(polygon)) {
            // A segment matches by Segment equality, across the outline and hole segments of every
            // other polygon. For each segment this scans all polygons, so the cost grows quickly
            // with the project size.
            if (polygons.stream().noneMatch(other -> other != polygon && StagePolygons.getAllSegments(other).contains(segment))) {
                return true;
            }
        }
        return false;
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
        // The faulty polygons are computed again here, from the current state of the stage.
        return Resource.getLabel("polygone_trou_erreur", "%p", StagePolygons.getNames(getFaultyPolygons())); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
