package evrilio.talren.file;

import java.awt.Color;
import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.result.UnavailableResultContainerException;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Language;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;

/**
 * Construit le projet d'un fichier importé par l'API du modèle, comme un nouveau projet (jeu de coefficients
 * unitaire de la langue de l'utilisateur) : les décodeurs y déposent ce que le fichier contient, puis
 * {@link #build()} crée dans l'ordre la géométrie (lignes découpées à leurs intersections, bornes du projet
 * calées sur les points, polygones), les couches et leurs zones, les surcharges, les renforcements, les phases
 * (tout y est activé) et leurs situations. Pendant {@link #build()}, le projet est le projet courant du modèle,
 * que ses objets consultent ; l'ancien projet courant est rétabli à la fin, même en cas d'erreur.
 */
final class ProjectBuilder {

    /**
     * Coordinates closer than TOLERANCE in both x and y become the same point.
     */
    private static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();
    private static final double TOLERANCE = 1e-6;

    /** Couche de sol et point de sa zone. */
    private record SoilZone(SoilLayer soilLayer, double x, double y) {
    }

    /** Surcharge répartie verticale. */
    private record DistributedLoad(double x1, double y1, double q1, double x2, double y2, double q2) {
    }

    /** Clou : tête, inclinaison sous l'horizontale (degrés), longueur, espacement, traction. */
    private record Nail(String name, double x, double y, double angle, double length, double spacing, double tr) {
    }

    /** Situation : nom et méthode de calcul (recherche automatique de cercles). */
    private record SituationSpecification(String name, CalculationMethod method) {
    }

    /** Phase : nom, nappe (vide sans eau) et situations. */
    private record StageSpecification(String name, List2<Point2D> groundwater, List2<SituationSpecification> situations) {
    }

    /**
     * The current project is captured when the builder is created, not when build runs. It is the
     * one restored at the end of build.
     */
    private final Project previousProject = ProjectUtils.getProject();
    private final List2<LineString> lines = new SmartList<>();
    private final List2<SoilZone> soilZones = new SmartList<>();
    private final List2<DistributedLoad> loads = new SmartList<>();
    private final List2<Nail> nails = new SmartList<>();
    private final List2<StageSpecification> stages = new SmartList<>();
    private final Project project;

    /** @throws DecoderException si le projet ne peut être créé */
    ProjectBuilder() throws DecoderException {
        try {
            project = new StandardProject();
        } catch (UnavailableResultContainerException e) {
            throw new DecoderException(e.toString(), e);
        }
        Language language = Config.getConfig().getLanguage();
        // The unit set is found by its exact name in the user's language. If none matches, no
        // default set is chosen, and if several match, the last one wins.
        for (SafetyFactorSet safetyFactorSet : language == Language.FRENCH ? SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets()
                : SafetyFactorSetDatabase.getDatabase().getEnglishStandardSafetyFactorSets()) {
            if (safetyFactorSet.getName().equals(language == Language.FRENCH ? "Unitaire" : "Unit")) {
                SafetyFactorSet copy = safetyFactorSet.cloneSafetyFactorSet(project);
                project.addSafetyFactorSet(copy);
                project.setDefaultSafetyFactorSet(copy);
            }
        }
    }

    /** @param title le titre du calcul */
    void title(String title) {
        project.setCalculationTitle(title);
    }

    /**
     * Ajoute une ligne de la géométrie.
     * @param coordinates ses sommets, x et y alternés
     */
    void line(double... coordinates) {
        // An odd trailing coordinate is ignored.
        Coordinate[] vertices = new Coordinate[coordinates.length / 2];
        for (int i = 0; i < vertices.length; i++) {
            vertices[i] = new Coordinate(coordinates[2 * i], coordinates[2 * i + 1]);
        }
        // A line with fewer than two vertices is dropped.
        if (vertices.length >= 2) {
            lines.add(GEOMETRY_FACTORY.createLineString(vertices));
        }
    }

    /**
     * Ajoute une couche de sol.
     * @param name son nom
     * @param volumicWeight son poids volumique
     * @param cohesion sa cohésion
     * @param frictionAngle son angle de frottement (degrés)
     * @return la couche, à placer par {@link #zone(SoilLayer, double, double)}
     */
    SoilLayer soilLayer(String name, double volumicWeight, double cohesion, double frictionAngle) {
        StandardSoilLayer soilLayer = new StandardSoilLayer(project, name,
                Color.getHSBColor((float) (project.getSoilLayerCount() * 0.618034), 0.45f, 0.9f));
        soilLayer.setVolumicWeight(volumicWeight);
        soilLayer.setCohesion(cohesion);
        soilLayer.setFrictionAngle(frictionAngle);
        project.addSoilLayer(soilLayer);
        return soilLayer;
    }

    /**
     * Affecte une couche au polygone qui contient un point.
     * @param soilLayer la couche
     * @param x l'abscisse du point
     * @param y son ordonnée
     */
    void zone(SoilLayer soilLayer, double x, double y) {
        // Zones are only recorded here. They are applied in build, once the polygons exist.
        soilZones.add(new SoilZone(soilLayer, x, y));
    }

    /** Ajoute une surcharge répartie verticale de (x1, y1) à (x2, y2), d'intensités q1 et q2. */
    void distributedLoad(double x1, double y1, double q1, double x2, double y2, double q2) {
        loads.add(new DistributedLoad(x1, y1, q1, x2, y2, q2));
    }

    /** Ajoute un clou, de tête (x, y), incliné de angle degrés sous l'horizontale vers la gauche (sens des clous de Talren). */
    void nail(String name, double x, double y, double angle, double length, double spacing, double tr) {
        nails.add(new Nail(name, x, y, angle, length, spacing, tr));
    }

    /**
     * Ajoute une phase, après celles déjà ajoutées.
     * @param name son nom
     * @param groundwater les points de sa nappe de gauche à droite, prolongée jusqu'aux bornes du projet (vide sans eau)
     */
    void stage(String name, List2<Point2D> groundwater) {
        stages.add(new StageSpecification(name, groundwater, new SmartList<>()));
    }

    /**
     * Ajoute une situation à la dernière phase ajoutée.
     * @param name son nom
     * @param method sa méthode de calcul
     * @throws IllegalStateException s'il n'y a pas encore de phase
     */
    void situation(String name, CalculationMethod method) {
        if (stages.isEmpty()) {
            throw new IllegalStateException("A situation comes after its stage");
        }
        // A situation always goes to the last phase added.
        stages.getLast().situations().add(new SituationSpecification(name, method));
    }

    /**
     * Crée le projet.
     * @return le projet
     * @throws DecoderException s'il n'y a aucune ligne
     */
    Project build() throws DecoderException {
        // The project must be current before any object is created, since those objects consult
        // it. The finally block restores the previous one even on error.
        ProjectUtils.setProject(project);
        try {
            buildGeometry();
            for (SoilZone soilZone : soilZones) {
                // Every polygon containing the point gets the layer. When several zone points fall
                // in one polygon, the last zone wins.
                for (Polygon polygon : project.getPolygons()) {
                    if (polygon.getPolygonArea().contains(soilZone.x(), soilZone.y())) {
                        project.setAffectedSoilLayerForPolygon(polygon, soilZone.soilLayer());
                    }
                }
            }
            for (DistributedLoad load : loads) {
                // Loads are numbered from the current count. For example, the third load added
                // gets number 3.
                RealDistributedLoad realLoad = new RealDistributedLoad(Resource.getLabel("charge_repartie") + " " + (project.getLoadCount() + 1));
                realLoad.setPoint1(load.x1(), load.y1());
                realLoad.setPoint2(load.x2(), load.y2());
                realLoad.setPoint1XEntered(true);
                realLoad.setPoint1YEntered(true);
                realLoad.setPoint2XEntered(true);
                realLoad.setPoint2YEntered(true);
                realLoad.setQ1(load.q1());
                realLoad.setQ2(load.q2());
                project.addLoad(realLoad);
            }
            for (Nail nail : nails) {
                RealNail realNail = new RealNail(nail.name());
                realNail.setPoint(nail.x(), nail.y());
                realNail.setPointXEntered(true);
                realNail.setPointYEntered(true);
                realNail.setAngle(nail.angle());
                realNail.setLength(nail.length());
                realNail.setHorizontalSpacing(nail.spacing());
                realNail.setTr(nail.tr());
                project.addReinforcement(realNail);
            }
            // Phases are built after the loads and reinforcements, because each phase enables
            // those present at that moment.
            for (StageSpecification specification : stages) {
                buildStage(specification);
            }
            // This needs at least one phase added before build.
            project.setCurrentStage(project.getStages().getFirst());
            return project;
        } finally {
            ProjectUtils.setProject(previousProject);
        }
    }

    /** Découpe les lignes à leurs intersections et en fait les points et segments, puis les polygones. */
    private void buildGeometry() throws DecoderException {
        if (lines.isEmpty()) {
            throw new DecoderException("No geometry line in the file");
        }
        // The union of the lines nodes them at their intersections and merges overlapping parts,
        // so each piece runs between crossings.
        Geometry noded = GEOMETRY_FACTORY.createMultiLineString(lines.toArray(new LineString[0])).union();
        double xMin = Double.POSITIVE_INFINITY, xMax = Double.NEGATIVE_INFINITY;
        for (int i = 0; i < noded.getNumGeometries(); i++) {
            Coordinate[] vertices = noded.getGeometryN(i).getCoordinates();
            for (int j = 1; j < vertices.length; j++) {
                // Vertices closer than TOLERANCE map to the same point. A piece that short gives
                // point1 == point2 and is skipped.
                Point point1 = point(vertices[j - 1]), point2 = point(vertices[j]);
                // Segments are deduplicated in either direction, by point identity.
                if (point1 != point2 && project.getSegments().stream().noneMatch(segment -> (segment.getPoint1() == point1 && segment.getPoint2() == point2)
                        || (segment.getPoint1() == point2 && segment.getPoint2() == point1))) {
                    project.addSegment(new StandardSegment(project, String.valueOf(project.getSegmentCount() + 1), point1, point2));
                }
            }
        }
        // The project bounds span from the leftmost to the rightmost point of the geometry.
        for (Point point : project.getPoints()) {
            xMin = Math.min(xMin, point.getX());
            xMax = Math.max(xMax, point.getX());
        }
        project.setXMin(xMin);
        project.setXMax(xMax);
        // Polygons are built from the segments just created, after the bounds are set.
        new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
        project.refreshGeometry();
    }

    /** Le point du projet à ces coordonnées, créé s'il n'existe pas. */
    private Point point(Coordinate coordinate) {
        for (Point point : project.getPoints()) {
            if (Math.abs(point.getX() - coordinate.x) < TOLERANCE && Math.abs(point.getY() - coordinate.y) < TOLERANCE) {
                return point;
            }
        }
        Point point = new StandardPoint(project, String.valueOf(project.getPointCount() + 1), coordinate.x, coordinate.y);
        project.addPoint(point);
        return point;
    }

    /** Crée une phase où tout est activé, sa nappe et ses situations. */
    private void buildStage(StageSpecification specification) {
        Stage stage = new StandardStage(project, specification.name());
        project.addStage(stage);
        stage.setSelectedSafetyFactorSet(project.getDefaultSafetyFactorSet());
        for (CompiledLoad load : project.getCompiledLoads()) {
            stage.setLoadEnabled(load.getSignature(), true);
        }
        for (CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
            stage.setReinforcementEnabled(reinforcement.getSignature(), true);
        }
        List2<Point2D> groundwater = new SmartList<>();
        for (Point2D point : specification.groundwater()) {
            // Groundwater points outside the project bounds are dropped. The points are taken as
            // given, from left to right, and are not sorted.
            if (point.getX() >= project.getXMin() && point.getX() <= project.getXMax()) {
                groundwater.add(point);
            }
        }
        // With no groundwater point left, the hydraulic condition type is not changed.
        if (!groundwater.isEmpty()) {
            // The groundwater line is extended horizontally to the bounds. For example, with
            // bounds 0 and 50, points (10, 5) and (40, 3) become (0, 5), (10, 5), (40, 3), (50,
            // 3).
            if (groundwater.getFirst().getX() > project.getXMin()) {
                groundwater.add(0, new Point2D.Double(project.getXMin(), groundwater.getFirst().getY()));
            }
            if (groundwater.getLast().getX() < project.getXMax()) {
                groundwater.add(new Point2D.Double(project.getXMax(), groundwater.getLast().getY()));
            }
            for (Point2D point : groundwater) {
                stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, point.getX(), point.getY()));
            }
            stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
        }
        for (SituationSpecification situationSpecification : specification.situations()) {
            Situation situation = new StandardSituation(stage, situationSpecification.name());
            situation.setCalculationMethod(situationSpecification.method());
            stage.addSituation(situation);
            // The phase's current situation ends up being the last one added.
            stage.setCurrentSituation(situation);
        }
    }
}
