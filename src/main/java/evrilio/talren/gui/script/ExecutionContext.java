package evrilio.talren.gui.script;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.function.Function;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Load;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;

/**
 * Contexte d'exécution d'un script : le projet que ses instructions construisent (voir {@link InstructionParser}),
 * avec sa phase et sa situation courantes.
 */
public class ExecutionContext {

	/** Le projet construit. */
	private final Project project;

	/** Vrai si des points ou segments ont été ajoutés depuis la dernière formation des polygones. */
	private boolean geometryChanged;

	/** Les couches placées, avec le point de leur zone, réappliquées à chaque formation des polygones. */
	private final List2<Object[]> zones = new SmartList<>();

	/**
	 * @param project le projet à construire
	 */
	public ExecutionContext(Project project) {
		this.project = project;
	}

	/** Ajoute un point. */
	ExecutionState addPoint(String name, double x, double y) {
		// Point names are unique. A duplicate name adds nothing and returns WRONG_NAME.
		if (find(project.getPoints(), Point::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		project.addPoint(new StandardPoint(project, name, x, y));
		// This makes the next polygonize rebuild the polygons.
		geometryChanged = true;
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute un segment entre deux points nommés. */
	ExecutionState addSegment(String name, String point1, String point2) {
		Point first = find(project.getPoints(), Point::getName, point1), second = find(project.getPoints(), Point::getName, point2);
		// Both end points must exist and be different, and the segment name must be unused.
		if (first == null || second == null || first == second || find(project.getSegments(), Segment::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		project.addSegment(new StandardSegment(project, name, first, second));
		geometryChanged = true;
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute une couche de sol. */
	ExecutionState addSoilLayer(String name, double volumicWeight, double cohesion, double frictionAngle) {
		if (find(project.getSoilLayers(), SoilLayer::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		StandardSoilLayer soilLayer = new StandardSoilLayer(project, name,
			Color.getHSBColor((float) (project.getSoilLayerCount() * 0.618034), 0.45f, 0.9f));
		soilLayer.setVolumicWeight(volumicWeight);
		soilLayer.setCohesion(cohesion);
		soilLayer.setFrictionAngle(frictionAngle);
		project.addSoilLayer(soilLayer);
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Affecte une couche au polygone qui contient un point, dans le projet et dans ses phases. */
	ExecutionState setZone(String layerName, double x, double y) {
		SoilLayer soilLayer = find(project.getSoilLayers(), SoilLayer::getName, layerName);
		if (soilLayer == null) {
			return ExecutionState.WRONG_NAME;
		}
		// The polygons must match the latest geometry before the point is looked up.
		polygonize();
		if (!applyZone(soilLayer, x, y)) {
			return ExecutionState.IMPOSSIBLE;
		}
		// A zone is stored only if it applied. It is applied again every time the polygons are
		// rebuilt.
		zones.add(new Object[] { soilLayer, x, y });
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute une surcharge répartie. */
	ExecutionState addDistributedLoad(String name, double x1, double y1, double q1, double x2, double y2, double q2) {
		if (find(project.getLoads(), Load::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		RealDistributedLoad load = new RealDistributedLoad(name);
		load.setPoint1(x1, y1);
		load.setPoint2(x2, y2);
		load.setPoint1XEntered(true);
		load.setPoint1YEntered(true);
		load.setPoint2XEntered(true);
		load.setPoint2YEntered(true);
		load.setQ1(q1);
		load.setQ2(q2);
		project.addLoad(load);
		// Each new load is enabled in every existing stage. addStage enables it in stages created
		// later.
		enableAll();
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute une surcharge linéaire. */
	ExecutionState addLinearLoad(String name, double x, double y, double q, double angle) {
		if (find(project.getLoads(), Load::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		RealLinearLoad load = new RealLinearLoad(name);
		load.setPoint(x, y);
		load.setPointXEntered(true);
		load.setPointYEntered(true);
		load.setQ(q);
		load.setAngle(angle);
		project.addLoad(load);
		enableAll();
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute un clou. */
	ExecutionState addNail(String name, double x, double y, double angle, double length, double spacing, double tr) {
		if (find(project.getReinforcements(), Reinforcement::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		RealNail nail = new RealNail(name);
		nail.setPoint(x, y);
		nail.setPointXEntered(true);
		nail.setPointYEntered(true);
		nail.setAngle(angle);
		nail.setLength(length);
		nail.setHorizontalSpacing(spacing);
		nail.setTr(tr);
		project.addReinforcement(nail);
		enableAll();
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute une phase où tout est activé et en fait la phase courante. */
	ExecutionState addStage(String name) {
		if (find(project.getStages(), Stage::getName, name) != null) {
			return ExecutionState.WRONG_NAME;
		}
		// The polygons are formed, and the project bounds set, before the stage is created.
		polygonize();
		// A default safety factor set named "1" with value 1 is created the first time a stage is
		// added, and only if none exists.
		if (project.getDefaultSafetyFactorSet() == null) {
			StandardSafetyFactorSet safetyFactorSet = new StandardSafetyFactorSet("1", 1.);
			project.addSafetyFactorSet(safetyFactorSet);
			project.setDefaultSafetyFactorSet(safetyFactorSet);
		}
		Stage stage = new StandardStage(project, name);
		project.addStage(stage);
		stage.setSelectedSafetyFactorSet(project.getDefaultSafetyFactorSet());
		project.setCurrentStage(stage);
		enableAll();
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Donne à la phase courante une nappe, prolongée jusqu'aux bornes du projet. */
	ExecutionState setWater(double[] coordinates) {
		Stage stage = project.getCurrentStage();
		// A stage can be given water only once. A stage that already has groundwater points
		// returns IMPOSSIBLE.
		if (stage == null || stage.getGroundwaterPointCount() > 0) {
			return ExecutionState.IMPOSSIBLE;
		}
		List2<Point2D> points = new SmartList<>();
		// Coordinates are read as x, y pairs, and a trailing odd value is ignored. x must strictly
		// increase, or WRONG_ARGUMENTS is returned before the stage is touched.
		for (int i = 0; i + 1 < coordinates.length; i += 2) {
			if (!points.isEmpty() && coordinates[i] <= points.getLast().getX()) {
				return ExecutionState.WRONG_ARGUMENTS;
			}
			points.add(new Point2D.Double(coordinates[i], coordinates[i + 1]));
		}
		// The line is extended flat to the project bounds. With bounds 0 to 10, the points (2, 5)
		// and (8, 4) become (0, 5), (2, 5), (8, 4) and (10, 4).
		if (points.getFirst().getX() > project.getXMin()) {
			points.add(0, new Point2D.Double(project.getXMin(), points.getFirst().getY()));
		}
		if (points.getLast().getX() < project.getXMax()) {
			points.add(new Point2D.Double(project.getXMax(), points.getLast().getY()));
		}
		for (Point2D point : points) {
			stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, point.getX(), point.getY()));
		}
		stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Ajoute une situation à la phase courante et en fait la situation courante. */
	ExecutionState addSituation(String name, CalculationMethod method) {
		Stage stage = project.getCurrentStage();
		if (stage == null) {
			return ExecutionState.IMPOSSIBLE;
		}
		Situation situation = new StandardSituation(stage, name);
		// fichiers de résultats laissés par un calcul précédent sous le même numéro de série
		situation.getStabilityResultManager().removeResultFiles(false);
		situation.setCalculationMethod(method);
		stage.addSituation(situation);
		stage.setCurrentSituation(situation);
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Règle la recherche automatique des cercles de la situation courante. */
	ExecutionState setAutomaticSearch(int intervalCount, double incrementOnRadius) {
		Situation situation = getCurrentSituation();
		// A missing situation returns IMPOSSIBLE before the arguments are checked.
		if (situation == null || intervalCount < 1 || incrementOnRadius < 0) {
			return situation == null ? ExecutionState.IMPOSSIBLE : ExecutionState.WRONG_ARGUMENTS;
		}
		situation.setFailureSurfaceType(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE);
		situation.setIntervalCount(intervalCount);
		situation.setIncrementOnRadius(incrementOnRadius);
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** Règle la recherche des cercles de la situation courante sur une grille de centres. */
	ExecutionState setGridSearch(double x0, double y0, int xCount, int yCount, double xIncrement, double yIncrement,
		double incrementOnRadius, int radiusCount) {
		Situation situation = getCurrentSituation();
		// Only the counts are checked. The increments and the start point are taken as given.
		if (situation == null || xCount < 1 || yCount < 1 || radiusCount < 1) {
			return situation == null ? ExecutionState.IMPOSSIBLE : ExecutionState.WRONG_ARGUMENTS;
		}
		situation.setFailureSurfaceType(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE);
		situation.setStartPointX(x0);
		situation.setStartPointY(y0);
		situation.setXCenterCount(xCount);
		situation.setYCenterCount(yCount);
		situation.setXIncrement(xIncrement);
		situation.setYIncrement(yIncrement);
		situation.setIncrementOnRadius(incrementOnRadius);
		situation.setIncrementOnRadiusCount(radiusCount);
		return ExecutionState.EXECUTED_SUCCESSFULLY;
	}

	/** La situation courante de la phase courante, ou null. */
	private Situation getCurrentSituation() {
		Stage stage = project.getCurrentStage();
		return stage == null ? null : stage.getCurrentSituation();
	}

	/** Forme les polygones si la géométrie a changé, les bornes du projet étant celles des points. */
	private void polygonize() {
		// Nothing is done when the geometry is unchanged or there are no points. The bounds come
		// from the x values of the points alone.
		if (!geometryChanged || project.getPointCount() == 0) {
			return;
		}
		double xMin = Double.POSITIVE_INFINITY, xMax = Double.NEGATIVE_INFINITY;
		for (Point point : project.getPoints()) {
			xMin = Math.min(xMin, point.getX());
			xMax = Math.max(xMax, point.getX());
		}
		project.setXMin(xMin);
		project.setXMax(xMax);
		new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
		project.refreshGeometry();
		// The flag is cleared before the zones are applied again. Applying zones does not change
		// the geometry.
		geometryChanged = false;
		// The zones are applied again in the order they were set, so for a shared polygon the
		// latest zone wins.
		for (Object[] zone : zones) {
			applyZone((SoilLayer) zone[0], (Double) zone[1], (Double) zone[2]);
		}
	}

	/** Affecte une couche aux polygones qui contiennent un point ; vrai s'il y en a. */
	private boolean applyZone(SoilLayer soilLayer, double x, double y) {
		boolean found = false;
		for (Polygon polygon : project.getPolygons()) {
			// Every polygon that contains the point gets the layer, both in the project and in
			// each existing stage.
			if (polygon.getPolygonArea().contains(x, y)) {
				project.setAffectedSoilLayerForPolygon(polygon, soilLayer);
				for (Stage stage : project.getStages()) {
					stage.setAffectedSoilLayerForPolygon(polygon, soilLayer);
				}
				found = true;
			}
		}
		return found;
	}

	/** Active dans toutes les phases les surcharges et renforcements. */
	private void enableAll() {
		// Every compiled load and reinforcement is enabled in every stage, including those already
		// enabled.
		for (Stage stage : project.getStages()) {
			for (CompiledLoad load : project.getCompiledLoads()) {
				stage.setLoadEnabled(load.getSignature(), true);
			}
			for (CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
				stage.setReinforcementEnabled(reinforcement.getSignature(), true);
			}
		}
	}

	/** L'objet d'un nom, ou null. */
	private static <T> T find(Iterable<T> objects, Function<T, String> naming, String name) {
		for (T object : objects) {
			// Names match exactly and case-sensitively, and the first match is returned.
			if (name.equals(naming.apply(object))) {
				return object;
			}
		}
		return null;
	}
}
