package evrilio.talren.business;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;

/**
 * Calcule les enveloppes automatiques d'une géométrie : l'enveloppe du talus (le bord supérieur de la géométrie,
 * de l'abscisse minimale à l'abscisse maximale, sans les polygones inactifs d'une phase) et celle du substratum
 * (son bord inférieur).
 * <p>
 * Un chemin part d'un point sur la verticale de l'abscisse minimale et suit les segments en longeant l'extérieur de la
 * géométrie : pour le bord supérieur, il prend à chaque point le segment qui tourne le plus à gauche (vers le haut),
 * pour le bord inférieur celui qui tourne le plus à droite, jusqu'à atteindre la verticale de l'abscisse maximale.
 * Les segments pendants, qui ne mènent nulle part, sont ignorés.
 * <p>
 * Les enveloppes calculées sont gardées sous la clé que donne le projet, tant que le projet n'est pas modifié.
 */
public class EnvelopeGenerator {

    /** Nombre d'enveloppes gardées. */
    private static final int CACHE_SIZE = 32;

    /** Enveloppes gardées, les plus récemment servies en dernier. */
    private static final Map<EnvelopeCacheKey, CachedEnvelope> CACHE = new LinkedHashMap<>(CACHE_SIZE, 0.75f, true) {
        // The third constructor argument puts the map in access order, so a get counts as use. The
        // least recently served entry is dropped once there are more than 32.
        @Override
        protected boolean removeEldestEntry(Map.Entry<EnvelopeCacheKey, CachedEnvelope> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    /** Enveloppe gardée, valable pour un projet tant que son compteur de modifications n'a pas changé. */
    private static final class CachedEnvelope {
        /**
         * The weak reference lets a discarded project be collected while still in the cache. The
         * identity check on read then fails.
         */
        private final WeakReference<ReadOnlyProject> project;
        private final long modificationCounter;
        private final AutomaticEnvelope<Segment, Point> envelope;

        private CachedEnvelope(ReadOnlyProject project, AutomaticEnvelope<Segment, Point> envelope) {
            this.project = new WeakReference<>(project);
            this.modificationCounter = project.getModificationCounter();
            this.envelope = envelope;
        }
    }

    private final ReadOnlyProject project;
    /** Géométrie à envelopper quand elle n'est pas celle du projet (null sinon). */
    private final PolygonizableProject geometry;

    /**
     * Crée le générateur des enveloppes de la géométrie d'un projet.
     * @param project projet
     */
    public EnvelopeGenerator(ReadOnlyProject project) {
        this.project = project;
        this.geometry = null;
    }

    /**
     * Crée le générateur des enveloppes d'une géométrie donnée à part du projet (ses enveloppes ne sont pas gardées).
     * @param project projet
     * @param geometry géométrie à envelopper
     */
    public EnvelopeGenerator(ReadOnlyProject project, PolygonizableProject geometry) {
        this.project = project;
        this.geometry = geometry;
    }

    /**
     * Donne l'enveloppe du talus dans une phase : le bord supérieur des polygones actifs (et des segments qui ne
     * bordent aucun polygone).
     * @param stage phase, ou null pour toute la géométrie
     * @return enveloppe, ou null si aucun chemin ne va de l'abscisse minimale à l'abscisse maximale
     */
    public AutomaticEnvelope<Segment, Point> getSlopeEnvelope(ReadOnlyStage stage) {
        return getEnvelope(false, stage);
    }

    /**
     * Donne l'enveloppe du substratum : le bord inférieur de la géométrie.
     * @return enveloppe, ou null si aucun chemin ne va de l'abscisse minimale à l'abscisse maximale
     */
    public AutomaticEnvelope<Segment, Point> getSubstratumEnvelope() {
        return getEnvelope(true, null);
    }

    private AutomaticEnvelope<Segment, Point> getEnvelope(boolean substratum, ReadOnlyStage stage) {
        // A geometry given apart from the project gets no key and is never cached. A null key from
        // the project also skips the cache.
        EnvelopeCacheKey key = geometry == null ? project.getEnvelopeCacheKey(substratum, stage) : null;
        if (key != null) {
            // The cache is shared and static. In access order even get reorders the map, so reads
            // must be synchronized as well.
            synchronized (CACHE) {
                CachedEnvelope cached = CACHE.get(key);
                // Equal keys from another project instance, or a project modified since the entry
                // was stored, do not match.
                if (cached != null && cached.project.get() == project && cached.modificationCounter == project.getModificationCounter()) {
                    return cached.envelope;
                }
            }
        }
        List2<Point> xMinPoints = new SmartList<>();
        for (Point point : getPoints()) {
            // This uses the same 0.001 tolerance as walk and isOnLimit, so start points and limit
            // points agree.
            if (Tools.areApproximatelyEqual(point.getX(), getXMin(), 0.001)) {
                xMinPoints.add(point);
            }
        }
        // The substratum tries the lowest starts first and ignores the stage. The slope reverses
        // both orders so the highest starts come first.
        Sequence<Segment> path = substratum
                ? getBestPathFromXMinPoints(xMinPoints, Vertex.VERTEX_ORDINATE_COMPARATOR, ProjectUtils.PATH_ORDINATE_COMPARATOR, null, false)
                : getBestPathFromXMinPoints(xMinPoints, Collections.reverseOrder(Vertex.VERTEX_ORDINATE_COMPARATOR),
                        Collections.reverseOrder(ProjectUtils.PATH_ORDINATE_COMPARATOR), stage, true);
        AutomaticEnvelope<Segment, Point> envelope = path == null ? null
                : geometry == null ? new AutomaticEnvelope<>(project, path) : new AutomaticEnvelope<>(geometry, path);
        // A null envelope is cached too, so a failed search is not repeated until the project
        // changes.
        if (key != null) {
            synchronized (CACHE) {
                CACHE.put(key, new CachedEnvelope(project, envelope));
            }
        }
        return envelope;
    }

    /**
     * Cherche le meilleur chemin de segments allant de l'abscisse minimale à l'abscisse maximale.
     * @param xMinPoints points de départ possibles, sur la verticale de l'abscisse minimale
     * @param vertexComparator ordre dans lequel essayer les points de départ
     * @param pathComparator ordre des chemins trouvés : le premier est retenu
     * @param stage phase dont les polygones inactifs sont ignorés, ou null pour toute la géométrie
     * @param top vrai pour longer le bord supérieur de la géométrie, faux pour le bord inférieur
     * @return segments du chemin, du départ à l'arrivée, ou null si aucun chemin n'aboutit
     */
    public Sequence<Segment> getBestPathFromXMinPoints(Sequence<Point> xMinPoints, Comparator<? super Point> vertexComparator,
            Comparator<? super Sequence<Segment>> pathComparator, ReadOnlyStage stage, boolean top) {
        Map<Point, List2<Segment>> links = getLinks(stage);
        List2<Point> starts = new SmartList<>(xMinPoints);
        starts.sort(vertexComparator);
        Sequence<Segment> bestPath = null;
        for (Point start : starts) {
            Sequence<Segment> path = walk(start, links, top);
            // The comparison is strict, so on a tie the path from the earlier start in
            // vertexComparator order is kept.
            if (path != null && (bestPath == null || pathComparator.compare(path, bestPath) < 0)) {
                bestPath = path;
            }
        }
        return bestPath;
    }

    /** Segments utilisables de chaque point : de longueur non nulle, présents dans la phase, hors segments pendants. */
    private Map<Point, List2<Segment>> getLinks(ReadOnlyStage stage) {
        Sequence<? extends ReadOnlyPolygon> polygons = getPolygons();
        Map<Point, List2<Segment>> links = new HashMap<>();
        for (Segment segment : getSegments()) {
            // Zero-length segments are dropped because they give no direction to turn by.
            if (segment.getLength() > 0.0 && (stage == null || SegmentUtils.isSegmentInStage(segment, polygons, stage))) {
                links.computeIfAbsent(segment.getPoint1(), point -> new SmartList<>()).add(segment);
                links.computeIfAbsent(segment.getPoint2(), point -> new SmartList<>()).add(segment);
            }
        }
        // This prunes dangling chains. Removing a dead end can make its other end a dead end, so
        // that point is queued again. Example: for A-B-C with only A on a limit, C goes first,
        // then B.
        Deque<Point> toCheck = new ArrayDeque<>(links.keySet());
        while (!toCheck.isEmpty()) {
            Point point = toCheck.poll();
            List2<Segment> pointLinks = links.get(point);
            // An already pruned point has 0 links and is skipped. Points on either limit are never
            // pruned, since paths start and end there.
            if (pointLinks.size() == 1 && !isOnLimit(point)) {
                Segment dangling = pointLinks.get(0);
                Point other = dangling.getOtherPoint(point);
                pointLinks.clear();
                links.get(other).remove(dangling);
                toCheck.add(other);
            }
        }
        return links;
    }

    /**
     * Suit le bord de la géométrie depuis un point de départ.
     * @return segments parcourus jusqu'à la verticale de l'abscisse maximale, ou null si le parcours n'y arrive pas
     */
    private Sequence<Segment> walk(Point start, Map<Point, List2<Segment>> links, boolean top) {
        List2<Segment> path = new SmartList<>();
        Set<Segment> used = new HashSet<>();
        Point current = start;
        Segment previous = null;
        // direction d'où l'on arrive : d'au-dessus pour le bord supérieur, d'en dessous pour le bord inférieur
        double backAngle = top ? Math.PI / 2 : 3 * Math.PI / 2;
        while (!Tools.areApproximatelyEqual(current.getX(), getXMax(), 0.001)) {
            Segment next = null;
            double bestTurn = Double.POSITIVE_INFINITY;
            // A point with no usable segments yields no candidate, and the walk then stops with
            // null.
            for (Segment segment : links.getOrDefault(current, new SmartList<>())) {
                if (segment == previous) {
                    continue;
                }
                double angle = PointUtils.getAbsoluteAngle(current, segment.getOtherPoint(current));
                // Turns are measured from the arrival direction. Swapping the subtraction mirrors
                // the sweep for the bottom edge, and the smallest normalized turn wins.
                double turn = normalizeTurn(top ? backAngle - angle : angle - backAngle);
                if (turn < bestTurn) {
                    bestTurn = turn;
                    next = segment;
                }
            }
            // A segment taken twice means the walk is looping, so this start is abandoned. A dead
            // end is abandoned the same way.
            if (next == null || !used.add(next)) {
                return null;
            }
            path.add(next);
            Point following = next.getOtherPoint(current);
            // The next arrival direction points back from the new point to the one just left.
            backAngle = PointUtils.getAbsoluteAngle(following, current);
            previous = next;
            current = following;
        }
        // A start already on the maximum abscissa gives an empty path, which counts as no path.
        return path.isEmpty() ? null : path;
    }

    /** Ramène un angle de rotation dans ]0, 2π] (un demi-tour complet passe en dernier). */
    private static double normalizeTurn(double turn) {
        // Java's % keeps the sign of the dividend. -π/2 becomes 3π/2, and 0 becomes 2π, so heading
        // straight back ranks last.
        double normalized = turn % (2 * Math.PI);
        return normalized <= 0.0 ? normalized + 2 * Math.PI : normalized;
    }

    private boolean isOnLimit(Point point) {
        return Tools.areApproximatelyEqual(point.getX(), getXMin(), 0.001) || Tools.areApproximatelyEqual(point.getX(), getXMax(), 0.001);
    }

    private Sequence<Point> getPoints() {
        return geometry != null ? geometry.getPoints() : project.getPoints();
    }

    private Sequence<Segment> getSegments() {
        return geometry != null ? geometry.getSegments() : project.getSegments();
    }

    private Sequence<? extends ReadOnlyPolygon> getPolygons() {
        return geometry != null ? geometry.getPolygons() : project.getPolygons();
    }

    private double getXMin() {
        return geometry != null ? geometry.getXMin() : project.getXMin();
    }

    private double getXMax() {
        return geometry != null ? geometry.getXMax() : project.getXMax();
    }
}
