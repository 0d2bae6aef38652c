package evrilio.talren.business.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

/**
 * Tests des contrôles du modèle, par famille de règles, sur un petit modèle dont les objets non écrits ici répondent
 * aux seules questions des règles.
 */
class ModelControlsTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    /** Objet d'interface qui répond aux méthodes nommées : valeur fixe, ou fonction des arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, Object... answers) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < answers.length; i += 2) {
            map.put((String) answers[i], answers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName();
                default:
            }
            if (!map.containsKey(method.getName())) {
                throw new UnsupportedOperationException(method.getName());
            }
            Object answer = map.get(method.getName());
            return answer instanceof Function ? ((Function<Object[], Object>) answer).apply(args) : answer;
        });
    }

    private static Project project(double xMin, double xMax) {
        return stub(Project.class, "getXMin", xMin, "getXMax", xMax, "setAsModified", null,
                "getCompiledReinforcementCount", 0, "getPolygons", new SmartList<Polygon>());
    }

    @Test
    void aControlSetGivesTheFailedControlsInOrderEachComputedOnce() {
        AtomicInteger checks = new AtomicInteger();
        Project project = project(0.0, 10.0);
        Control<?> passed = new ProjectXMaxInferiorToXMinError(project);
        Control<?> failed1 = new AbstractCachedControl<Project>(project) {
            @Override protected boolean isPassedImpl() { checks.incrementAndGet(); return false; }
            @Override public ControlGravity getGravity() { return ControlGravity.WARNING; }
            @Override public String getMessage() { return "1"; }
        };
        Control<?> failed2 = new ProjectXMaxInferiorToXMinError(project(5.0, 5.0));
        ControlSet controlSet = new DefaultControlSet();
        controlSet.addControl(failed1);
        controlSet.addControl(passed);
        controlSet.addControl(failed2);
        assertEquals(new SmartList<Control<?>>(failed1, failed2), controlSet.getFailedControls());
        controlSet.getFailedControls();
        assertEquals(1, checks.get());
        assertTrue(failed2.getGravity().isError());
        assertFalse(failed1.getGravity().isError());
    }

    @Test
    void theProjectNeedsOrderedBoundsWaterWeightFactorSetsAndIdentification() {
        Project empty = stub(Project.class, "getXMin", 0.0, "getXMax", -1.0, "getWaterVolumicWeight", 0.0,
                "getSafetyFactorSetCount", 0, "getBusinessNumber", " ", "getCalculationTitle", null);
        Project filled = stub(Project.class, "getXMin", 0.0, "getXMax", 20.0, "getWaterVolumicWeight", 10.0,
                "getSafetyFactorSetCount", 1, "getBusinessNumber", "A-12", "getCalculationTitle", "Déblai");
        for (Function<Project, Control<?>> rule : List.<Function<Project, Control<?>>>of(
                ProjectXMaxInferiorToXMinError::new, ProjectNullWaterVolumicWeightWarning::new,
                ProjectNoSafetyFactorSetDefinedError::new, ProjectEmptyBusinessNumberWarning::new,
                ProjectEmptyCalculationTitleWarning::new)) {
            assertFalse(rule.apply(empty).isPassed());
            assertTrue(rule.apply(filled).isPassed());
        }
    }

    @Test
    void groundwaterLinesRunFromXMinToXMaxWithIncreasingAbscissae() {
        List2<GroundwaterPoint> points = new SmartList<>();
        List2<ExternalGroundwaterPoint> externalPoints = new SmartList<>();
        AtomicReference<HydraulicConditionType> type = new AtomicReference<>(HydraulicConditionType.GROUNDWATER);
        Stage stage = stub(Stage.class, "getProject", project(0.0, 10.0),
                "getHydraulicConditionType", (Function<Object[], Object>) a -> type.get(),
                "getGroundwaterPointCount", (Function<Object[], Object>) a -> points.size(),
                "getGroundwaterPoint", (Function<Object[], Object>) a -> points.get((Integer) a[0]),
                "getGroundwaterPoints", points,
                "isExternalGroundwaterManuallyDefined", true,
                "getExternalGroundwaterPointCount", (Function<Object[], Object>) a -> externalPoints.size(),
                "getExternalGroundwaterPoint", (Function<Object[], Object>) a -> externalPoints.get((Integer) a[0]),
                "getExternalGroundwaterPoints", externalPoints);
        points.add(stub(GroundwaterPoint.class, "getX", 0.0005));
        assertFalse(new StageNotEnoughGroundwaterPointError(stage).isPassed());
        points.add(stub(GroundwaterPoint.class, "getX", 6.0));
        points.add(stub(GroundwaterPoint.class, "getX", 4.0));
        assertTrue(new StageNotEnoughGroundwaterPointError(stage).isPassed());
        assertTrue(new StageFirstGroundwaterPointNotOnXMinError(stage).isPassed());
        assertFalse(new StageLastGroundwaterPointNotOnXMaxError(stage).isPassed());
        assertFalse(new StageGroundwaterPointNotIncreasingError(stage).isPassed());
        points.remove(2);
        points.add(stub(GroundwaterPoint.class, "getX", 10.0));
        assertTrue(new StageLastGroundwaterPointNotOnXMaxError(stage).isPassed());
        assertTrue(new StageGroundwaterPointNotIncreasingError(stage).isPassed());
        type.set(HydraulicConditionType.NOTHING);
        points.clear();
        assertTrue(new StageNotEnoughGroundwaterPointError(stage).isPassed());

        externalPoints.add(stub(ExternalGroundwaterPoint.class, "getX", 8.0, "getY", 2.0));
        externalPoints.add(stub(ExternalGroundwaterPoint.class, "getX", 9.0, "getY", 2.5));
        assertTrue(new StageNotEnoughExternalGroundwaterPointError(stage).isPassed());
        assertTrue(new StageExternalGroundwaterPointNotIncreasingError(stage).isPassed());
        assertFalse(new StageNonHorizontalExternalGroundwaterError(stage).isPassed());
    }

    @Test
    void enabledPolygonsRestOnTheBottomAndDisabledOnesLeaveNoClosedVoid() {
        // colonne : p1 au fond, p2 au milieu (avec une île p4), p3 en haut ; côtés et dessus libres
        Segment s12 = stub(Segment.class), s23 = stub(Segment.class), hole = stub(Segment.class);
        Polygon p1 = polygon("1", true, s12, stub(Segment.class), stub(Segment.class), stub(Segment.class));
        Polygon p2 = stub(Polygon.class, "getName", "2", "isSubstratumPolygon", false,
                "getSegments", new SmartList<>(s12, s23, stub(Segment.class), stub(Segment.class)),
                "getInnerSegments", new SmartList<Sequence<Segment>>(new SmartList<>(hole)));
        Polygon p3 = polygon("3", false, s23, stub(Segment.class), stub(Segment.class), stub(Segment.class));
        Polygon p4 = polygon("4", false, hole);
        Set<Polygon> disabled = new HashSet<>();
        Map<Polygon, SoilLayer> soilLayers = new HashMap<>();
        SoilLayer clay = stub(SoilLayer.class);
        soilLayers.put(p2, clay);
        Project project = stub(Project.class, "getPolygons", new SmartList<>(p1, p2, p3, p4));
        Stage stage = stub(Stage.class, "getProject", project,
                "isPolygonEnabled", (Function<Object[], Object>) a -> !disabled.contains(a[0]),
                "getAffectedSoilLayerForPolygon", (Function<Object[], Object>) a -> soilLayers.get(a[0]));

        assertTrue(new StageOrphanPolygonError(stage).isPassed());
        assertTrue(new StagePolygonHoleError(stage).isPassed());
        assertTrue(new StageDisabledSubstratumPolygonError(stage).isPassed());
        assertFalse(new StageOrphanSubstratumError(stage).isPassed());
        soilLayers.put(p3, clay);
        soilLayers.put(p4, clay);
        assertTrue(new StageOrphanSubstratumError(stage).isPassed());

        disabled.add(p2);
        assertFalse(new StageOrphanPolygonError(stage).isPassed());
        assertTrue(new StagePolygonHoleError(stage).isPassed());
        disabled.clear();
        disabled.add(p4);
        assertFalse(new StagePolygonHoleError(stage).isPassed());
        assertTrue(new StageOrphanPolygonError(stage).isPassed());
        disabled.add(p1);
        assertFalse(new StageDisabledSubstratumPolygonError(stage).isPassed());
    }

    private static Polygon polygon(String name, boolean substratum, Segment... segments) {
        return stub(Polygon.class, "getName", name, "isSubstratumPolygon", substratum,
                "getSegments", new SmartList<>(segments), "getInnerSegments", new SmartList<Sequence<Segment>>());
    }

    @Test
    void nailValuesAreCheckedWhenTheCalculationUsesThem() {
        ProjectUtils.setProject(project(0.0, 10.0));
        RealNail nail = new RealNail("C1");
        nail.setLength(6.0);
        nail.setRsc(50.0);
        assertTrue(new RealNailNullLengthError(nail).isPassed());
        assertTrue(new RealNailNullBarDiameterWarning(nail).isPassed());
        assertTrue(new RealNailNullRscError(nail).isPassed());
        nail.setLength(0.0);
        nail.setTrPrecalculated(true);
        nail.setRscCalculatedWithQs(false);
        nail.setRsc(0.0);
        assertFalse(new RealNailNullLengthError(nail).isPassed());
        assertFalse(new RealNailNullBarDiameterWarning(nail).isPassed());
        assertFalse(new RealNailNullRscError(nail).isPassed());
        assertTrue(new RealNailNullEquivalentRadiusWarning(nail).isPassed());

        nail.setImposedShear(-1.0);
        assertFalse(new RealNailNegativeImposedShearError(nail).isPassed());
        assertTrue(new RealNailNullEiWarning(nail).isPassed());
        nail.setCalculationRule(NailCalculationRule.TCAL_CCAL);
        assertTrue(new RealNailNegativeImposedShearError(nail).isPassed());
        assertFalse(new RealNailNullEiWarning(nail).isPassed());
    }

    @Test
    void reinforcementAndLoadPointsLieBetweenXMinAndXMax() {
        ProjectUtils.setProject(project(0.0, 10.0));
        RealNail nail = new RealNail("C1");
        RealLinearLoad load = new RealLinearLoad("Q1");
        nail.setPointX(-0.5);
        load.setPointX(12.0);
        assertFalse(new RealReinforcementPointXOutsideXMinError(nail).isPassed());
        assertTrue(new RealReinforcementPointXOutsideXMaxError(nail).isPassed());
        assertTrue(new RealLinearLoadPointXOutsideXMinError(load).isPassed());
        assertFalse(new RealLinearLoadPointXOutsideXMaxError(load).isPassed());
        load.setName("");
        assertFalse(new RealLoadEmptyNameError(load).isPassed());
    }

    @Test
    void anIntrinsicCurveNeedsAPositiveSigma() {
        IntrinsicCurveValue[][] values = new IntrinsicCurveValue[1][];
        SoilLayer soilLayer = stub(SoilLayer.class, "isIntrinsicCurve", true,
                "getIntrinsicCurveValues", (Function<Object[], Object>) a -> values[0]);
        values[0] = new IntrinsicCurveValue[] {new IntrinsicCurveValue(soilLayer, -10.0, 0.0), new IntrinsicCurveValue(soilLayer, -1.0, 5.0)};
        assertFalse(new SoilLayerNegativeSigmaError(soilLayer).isPassed());
        values[0] = new IntrinsicCurveValue[] {new IntrinsicCurveValue(soilLayer, -10.0, 0.0), new IntrinsicCurveValue(soilLayer, 20.0, 15.0)};
        assertTrue(new SoilLayerNegativeSigmaError(soilLayer).isPassed());
    }
}
