package evrilio.talren.business;

import java.awt.geom.Point2D;

import org.jfree.data.Range;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Situe une action extérieure par rapport au mur sélectionné de sa situation : en amont, sur le mur ou en
 * aval, d'après l'abscisse moyenne des points d'application de ses charges.
 */
public class WallRelativeLocationCalculator {

    private final ReadOnlyWallAction action;

    /** @param action l'action à situer */
    public WallRelativeLocationCalculator(ReadOnlyWallAction action) {
        this.action = action;
    }

    /** @return la position de l'action par rapport au mur */
    public Location compute() {
        ReadOnlySituation situation = action.getSituation();
        // If there is no situation, no selected wall or no load, the action is treated as being on
        // the wall.
        if (situation == null || situation.getSelectedWall() == null || action.getLoad() == null) {
            return Location.ON_WALL;
        }
        List2<Point2D> points = new SmartList<>();
        for (CompiledLoad load : situation.getStage().getProject().getCompiledLoads()) {
            // A compiled load matches when its own signature, or its group's signature, equals the
            // action's load.
            if (action.getLoad().equals(load.getSignature())
                    || (load.getGroup() != null && action.getLoad().equals(load.getGroup().getSignature()))) {
                // A distributed load gives both end points and a linear load gives one point.
                // Other load types are ignored.
                if (load instanceof SingleDistributedLoad) {
                    points.add(((SingleDistributedLoad) load).getPoint1());
                    points.add(((SingleDistributedLoad) load).getPoint2());
                } else if (load instanceof SingleLinearLoad) {
                    points.add(((SingleLinearLoad) load).getPoint());
                }
            }
        }
        ReadOnlyWall wall = situation.getSelectedWall();
        // With no matching point the average is NaN, every comparison is false and the result is
        // ON_WALL. Example: points at x=2 and x=4 average to 3, so with a wall range of [5, 8] the
        // action is upstream.
        return locate(points.stream().mapToDouble(Point2D::getX).average().orElse(Double.NaN), wall.getWallType().getXRange(wall));
    }

    /**
     * @param x l'abscisse d'application
     * @param wallXRange l'emprise en abscisse du mur
     * @return la position de l'abscisse par rapport au mur (amont à gauche, aval à droite)
     */
    static Location locate(double x, Range wallXRange) {
        // Both bounds count as on the wall.
        if (x < wallXRange.getLowerBound()) {
            return Location.UPSTREAM;
        }
        return x > wallXRange.getUpperBound() ? Location.DOWNSTREAM : Location.ON_WALL;
    }

    /** Position d'une action par rapport au mur. */
    public enum Location {
        UPSTREAM, ON_WALL, DOWNSTREAM;

        /** @return vrai si l'action est en amont du mur */
        public boolean isUpstream() {
            return this == UPSTREAM;
        }

        /** @return vrai si l'action est en aval du mur */
        public boolean isDownstream() {
            return this == DOWNSTREAM;
        }
    }
}
