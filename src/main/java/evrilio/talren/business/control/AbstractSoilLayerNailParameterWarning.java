package evrilio.talren.business.control;

import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SingleNail;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

/**
 * avertissement sur un paramètre d'interaction sol-clou d'une couche, utile seulement si des clous la traversent
 */
public abstract class AbstractSoilLayerNailParameterWarning extends AbstractCachedControl<SoilLayer> {

    /**
     * constructeur
     * 
     * @param pSoilLayer la couche à contrôler
     */
    protected AbstractSoilLayerNailParameterWarning(SoilLayer pSoilLayer) {
        // The checks built on this class only matter when analyzeNailsPassingThrough finds at
        // least one nail crossing the layer.
        super(pSoilLayer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * cherche les clous qui traversent la couche : dans une phase au moins, le clou est actif et coupe un polygone
     * actif affecté à la couche
     * 
     * @return les clous qui traversent la couche
     */
    protected NailsPassingThroughResult analyzeNailsPassingThrough() {
        // A nail is listed once even if it crosses the layer in several stages, because the search
        // for that nail stops at the first crossing.
        Project project = controllable.getProject();
        List2<SingleNail> nails = new SmartList<>();
        // Only compiled nails are examined; with none, the result is empty and
        // hasNailsPassingThrough returns false.
        for (CompiledNail nail : project.getCompiledReinforcements(CompiledNail.class)) {
            if (isPassingThrough(project, nail)) {
                nails.add(nail);
            }
        }
        return new NailsPassingThroughResult(nails);
    }

    /** indique si le clou coupe, sur une longueur non nulle, un polygone de la couche dans une phase où il est actif */
    private boolean isPassingThrough(Project project, CompiledNail nail) {
        Point2D head = nail.getPoint();
        Point2D tail = nail.getTailPoint();
        // The segment from head to tail is built once per nail and reused for every stage and
        // polygon.
        LineString line = SegmentUtils.createLineString(head.getX(), head.getY(), tail.getX(), tail.getY());
        for (Stage stage : project.getStages()) {
            // In a stage where the nail is disabled, no polygon can make it cross.
            if (!stage.isReinforcementEnabled(nail.getSignature())) {
                continue;
            }
            for (Polygon polygon : project.getPolygons()) {
                // The layer is matched by identity, and the polygon must be enabled in the same
                // stage as the nail.
                if (stage.isPolygonEnabled(polygon) && stage.getAffectedSoilLayerForPolygon(polygon) == controllable) {
                    Geometry area = PolygonUtils.getJTSGeometryFrom(polygon);
                    // A nail touching the polygon at a point, or overlapping it by no more than
                    // Edge.ON_EDGE_TOLERANCE, does not count; a nail from x=0 to x=10 across a
                    // polygon spanning x=4 to x=6 overlaps by 2 and counts.
                    if (area.intersection(line).getLength() > Edge.ON_EDGE_TOLERANCE) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * clous qui traversent une couche
     */
    protected static final class NailsPassingThroughResult {

        /** les clous qui traversent la couche */
        private final Sequence<SingleNail> nailsPassingThrough;

        /**
         * constructeur
         * 
         * @param pNailsPassingThrough les clous qui traversent la couche
         */
        private NailsPassingThroughResult(Sequence<SingleNail> pNailsPassingThrough) {
            nailsPassingThrough = pNailsPassingThrough;
        }

        /**
         * indique si au moins un clou traverse la couche
         * 
         * @return vrai si un clou la traverse
         */
        boolean hasNailsPassingThrough() {
            return !nailsPassingThrough.isEmpty();
        }

        /**
         * récupère les clous qui traversent la couche
         * 
         * @return les clous
         */
        Sequence<SingleNail> getNailsPassingThrough() {
            return nailsPassingThrough;
        }
    }
}
