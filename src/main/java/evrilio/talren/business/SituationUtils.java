package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.EnumMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.generic.GenericPoint;

/**
 * Outils des situations.
 */
public final class SituationUtils {

    /** Situation sans phase qui ne dessine rien : la situation courante d'une phase à montrer seule. */
    public static final Situation NULL_SITUATION = new StandardSituation();

    /**
     * Not instantiable; the class only holds static members and the nested type.
     */
    private SituationUtils() {
    }

    /**
     * Point de division d'un intervalle de l'enveloppe, avec l'orientation du trait qui le marque.
     */
    public static final class OrientedDivision {

        private final Point2D point;

        private final Point2D realPoint;

        private final double orientation;

        private OrientedDivision(Point2D point, Point2D realPoint, double orientation) {
            this.point = point;
            this.realPoint = realPoint;
            this.orientation = orientation;
        }

        /** @return le point sur l'enveloppe parcourue */
        public Point2D getPoint() {
            return point;
        }

        /** @return le point reporté sur la géométrie d'origine du segment qui le porte */
        public Point2D getRealPoint() {
            return realPoint;
        }

        /** @return l'angle (radians) de la normale au segment qui porte le point */
        public double getOrientation() {
            return orientation;
        }
    }

    /**
     * Divise en parts de même longueur le chemin suivant l'enveloppe d'un point gauche à un point droit.
     * @param envelope l'enveloppe, parcourue de gauche à droite
     * @param leftSegmentIndex rang du segment qui porte le point gauche
     * @param rightSegmentIndex rang du segment qui porte le point droit
     * @param leftPoint le point gauche
     * @param rightPoint le point droit
     * @param divisionCount le nombre de parts (0 : le seul point gauche)
     * @return les divisionCount + 1 points de division, de gauche à droite
     * @throws IllegalArgumentException si les rangs ne désignent pas des segments dans l'ordre
     */
    public static <E extends Edge<V>, V extends Vertex> OrientedDivision[] computeIntervalDivisions(Envelope<E, V> envelope,
            int leftSegmentIndex, int rightSegmentIndex, Point2D leftPoint, Point2D rightPoint, int divisionCount) {
        int segmentCount = envelope.getEnvelopeEdges().length;
        // Equal segment indices are accepted, so both points can lie on one segment. A
        // divisionCount of 0 is accepted and returns only the left point.
        if (leftSegmentIndex < 0 || rightSegmentIndex >= segmentCount || leftSegmentIndex > rightSegmentIndex || divisionCount < 0) {
            throw new IllegalArgumentException("Invalid interval: segments " + leftSegmentIndex + " to " + rightSegmentIndex + " of " + segmentCount + ", " + divisionCount + " divisions");
        }
        // chemin : point gauche, sommets intermédiaires, point droit ; rang du segment de chaque tronçon
        List2<Point2D> path = new SmartList<>();
        path.add(leftPoint);
        // Each boundary between consecutive segments adds the outputting vertex of the earlier
        // one. For example, segments 2 to 4 give the path left, out(2), out(3), right: 4 points
        // and 3 legs.
        for (int i = leftSegmentIndex; i < rightSegmentIndex; i++) {
            V vertex = envelope.getOutputtingVertexForEdgeAt(i);
            path.add(new Point2D.Double(vertex.getX(), vertex.getY()));
        }
        path.add(rightPoint);
        double length = 0.0;
        for (int i = 1; i < path.size(); i++) {
            length += path.get(i - 1).distance(path.get(i));
        }
        OrientedDivision[] divisions = new OrientedDivision[divisionCount + 1];
        int leg = 0;
        double legStart = 0.0;
        for (int k = 0; k <= divisionCount; k++) {
            // The targets are evenly spaced arc lengths along the path. For example, a length of
            // 10 with 4 divisions gives 0, 2.5, 5, 7.5 and 10.
            double location = (divisionCount == 0 ? 0.0 : length * k / divisionCount);
            // The strict comparison leaves a target that falls exactly on a vertex on the earlier
            // leg, at ratio 1. The path.size() - 2 bound stops at the last leg, so a rounding
            // overrun at the end never indexes past the path.
            while (leg < path.size() - 2 && legStart + path.get(leg).distance(path.get(leg + 1)) < location) {
                legStart += path.get(leg).distance(path.get(leg + 1));
                leg++;
            }
            Point2D start = path.get(leg);
            Point2D end = path.get(leg + 1);
            double legLength = start.distance(end);
            // A zero-length leg yields its start point, avoiding a division by zero. The min
            // clamps targets pushed past the leg end by rounding.
            double ratio = (legLength == 0.0 ? 0.0 : Math.min(1.0, (location - legStart) / legLength));
            Point2D point = new Point2D.Double(start.getX() + ratio * (end.getX() - start.getX()), start.getY() + ratio * (end.getY() - start.getY()));
            // Leg j of the path lies on segment leftSegmentIndex + j, because the path adds
            // exactly one vertex per segment boundary.
            int segmentIndex = leftSegmentIndex + leg;
            V input = envelope.getInputtingVertexForEdgeAt(segmentIndex);
            V output = envelope.getOutputtingVertexForEdgeAt(segmentIndex);
            // Adding π/2 turns the segment direction a quarter turn counterclockwise. For example,
            // a segment running toward +x gives π/2, pointing toward +y.
            double orientation = Math.atan2(output.getY() - input.getY(), output.getX() - input.getX()) + Math.PI / 2;
            divisions[k] = new OrientedDivision(point, toReal(point, input, output), orientation);
        }
        return divisions;
    }

    /**
     * @param situation une situation
     * @return vrai si elle calcule un mur : ses données de mur suivent alors les siennes (jamais pour la situation
     *         nulle, sans étape)
     */
    public static boolean isWallCalculation(ReadOnlySituation situation) {
        // The null stage test comes first so getProject is never called without a stage.
        return situation.getStage() != null
                && situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                && situation.getWallStabilityCalculationType().isWallCalculation() && situation.getSelectedWall() != null;
    }

    /**
     * Donne les diagrammes de poussée et de butée des terres seules qu'utilise le calcul de mur d'une situation, ceux
     * que le dessin montre sur le mur : la butée n'y est que si elle est prise en compte.
     * @param situation la situation
     * @return les diagrammes par type, aucun si la situation n'est pas un calcul de mur
     */
    public static Map<EarthPressureType, ReadOnlyWallEarthPressureDiagram> getWallEarthPressureDiagrams(ReadOnlySituation situation) {
        // Never null: the map is empty when the situation is not a wall calculation. An EnumMap
        // iterates active before passive.
        Map<EarthPressureType, ReadOnlyWallEarthPressureDiagram> diagrams = new EnumMap<>(EarthPressureType.class);
        if (isWallCalculation(situation)) {
            // The null action selects the earth-only diagrams that the drawing shows.
            diagrams.put(EarthPressureType.ACTIVE_EARTH_PRESSURE, situation.getWallActiveEarthPressureDiagramForAction(null));
            if (situation.isWallPassiveEarthPressureEnabled()) {
                diagrams.put(EarthPressureType.PASSIVE_EARTH_PRESSURE, situation.getWallPassiveEarthPressureDiagramForAction(null));
            }
        }
        return diagrams;
    }

    /** Reporte un point d'un segment sur la géométrie d'origine de ses sommets, à même position relative. */
    private static Point2D toReal(Point2D point, Vertex input, Vertex output) {
        // Vertices without an original geometry leave the point unchanged, so the real point
        // equals the point.
        if (!(input instanceof GenericPoint) || !(output instanceof GenericPoint)) {
            return point;
        }
        double segmentLength = Point2D.distance(input.getX(), input.getY(), output.getX(), output.getY());
        // The ratio is the straight distance from the input vertex over the segment length. For
        // example, input (0,0), output (4,0) and point (1,0) give 0.25; with originals (0,0) and
        // (0,8), the result is (0,2).
        double ratio = (segmentLength == 0.0 ? 0.0 : Math.min(1.0, point.distance(input.getX(), input.getY()) / segmentLength));
        Point2D inputOriginal = ((GenericPoint) input).getOriginal();
        Point2D outputOriginal = ((GenericPoint) output).getOriginal();
        return new Point2D.Double((1 - ratio) * inputOriginal.getX() + ratio * outputOriginal.getX(),
                (1 - ratio) * inputOriginal.getY() + ratio * outputOriginal.getY());
    }
}
