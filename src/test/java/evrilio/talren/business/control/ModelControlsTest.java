/*
 * Checks model controls on small projects built by ScriptedProject scripts. Each control is built
 * on a project, stage, nail, load or soil layer, and its isPassed tells whether one rule holds. A
 * control set gathers controls and returns the failed ones in insertion order, evaluating each
 * cached control once. stage.getControls fills a set with a stage's controls, and the helper turns
 * the failures into a list of classes. Each test makes its project current through
 * ScriptedProject.build, and the after-each hook clears it.
 */
package evrilio.talren.business.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.SmartList;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.StandardGroundwaterPoint;

/**
 * Tests des contrôles du modèle, par famille de règles, sur de petits projets réels.
 */
class ModelControlsTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void aControlSetGivesTheFailedControlsInOrderEachComputedOnce() throws Exception {
        AtomicInteger checks = new AtomicInteger();
        Project project = ScriptedProject.build();
        // On a freshly built empty project this bound check passes; the next test makes it fail by
        // setting xMax to −1.
        Control<?> passed = new ProjectXMaxInferiorToXMinError(project);
        Control<?> failed1 = new AbstractCachedControl<Project>(project) {
            // The counter records how many times the cached control actually evaluates its rule.
            @Override protected boolean isPassedImpl() { checks.incrementAndGet(); return false; }
            @Override public ControlGravity getGravity() { return ControlGravity.WARNING; }
            @Override public String getMessage() { return "1"; }
        };
        // A freshly built empty project has no safety factor set, so this control fails.
        Control<?> failed2 = new ProjectNoSafetyFactorSetDefinedError(project);
        ControlSet controlSet = new DefaultControlSet();
        controlSet.addControl(failed1);
        controlSet.addControl(passed);
        controlSet.addControl(failed2);
        // Only failed controls come back, in the order they were added, and the passing one is
        // left out.
        assertEquals(new SmartList<Control<?>>(failed1, failed2), controlSet.getFailedControls());
        controlSet.getFailedControls();
        // Two getFailedControls calls led to a single evaluation of failed1.
        assertEquals(1, checks.get());
        // The missing-factor-set control has error gravity, whereas the anonymous control's
        // WARNING is not an error.
        assertTrue(failed2.getGravity().isError());
        assertFalse(failed1.getGravity().isError());
    }

    @Test
    void theProjectNeedsOrderedBoundsWaterWeightFactorSetsAndIdentification() throws Exception {
        Project empty = ScriptedProject.build();
        // The empty project breaks each rule: xMax of −1, zero water weight, a business number
        // made only of a blank, no calculation title and no safety factor set.
        empty.setXMax(-1.0);
        empty.setWaterVolumicWeight(0.0);
        empty.setBusinessNumber(" ");
        Project filled = ScriptedProject.build(ScriptedProject.SLOPE);
        filled.setBusinessNumber("A-12");
        filled.setCalculationTitle("Déblai");
        // Each constructor reference builds one project rule. Every rule must fail on the empty
        // project and pass on the slope project with its identification filled in.
        for (Function<Project, Control<?>> rule : List.<Function<Project, Control<?>>>of(
                ProjectXMaxInferiorToXMinError::new, ProjectNullWaterVolumicWeightWarning::new,
                ProjectNoSafetyFactorSetDefinedError::new, ProjectEmptyBusinessNumberWarning::new,
                ProjectEmptyCalculationTitleWarning::new)) {
            assertFalse(rule.apply(empty).isPassed());
            assertTrue(rule.apply(filled).isPassed());
        }
    }

    @Test
    void groundwaterLinesRunFromXMinToXMaxWithIncreasingAbscissae() throws Exception {
        Stage stage = ScriptedProject.build(ScriptedProject.SLOPE).getCurrentStage();
        // Groundwater points are checked under the GROUNDWATER condition.
        stage.setHydraulicConditionType(HydraulicConditionType.GROUNDWATER);
        // A first point at x = 0.0005 still passes the first-point check below.
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 0.0005, 8.0));
        assertFalse(new StageNotEnoughGroundwaterPointError(stage).isPassed());
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 18.0, 3.0));
        // The points are now at x 0.0005, 18 and 12. The last one is not at xMax, and going from
        // 18 back to 12 breaks the increasing order.
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 12.0, 3.0));
        assertTrue(new StageNotEnoughGroundwaterPointError(stage).isPassed());
        assertTrue(new StageFirstGroundwaterPointNotOnXMinError(stage).isPassed());
        assertFalse(new StageLastGroundwaterPointNotOnXMaxError(stage).isPassed());
        assertFalse(new StageGroundwaterPointNotIncreasingError(stage).isPassed());
        // Removing index 2 drops the point at 12, and adding x = 30 gives increasing abscissae
        // that end on xMax.
        stage.removeGroundwaterPoint(2);
        stage.addGroundwaterPoint(new StandardGroundwaterPoint(stage, 30.0, 3.0));
        assertTrue(new StageLastGroundwaterPointNotOnXMaxError(stage).isPassed());
        assertTrue(new StageGroundwaterPointNotIncreasingError(stage).isPassed());
        stage.setHydraulicConditionType(HydraulicConditionType.NOTHING);
        stage.removeGroundwaterPoints();
        // With the NOTHING condition and no points, the count check passes.
        assertTrue(new StageNotEnoughGroundwaterPointError(stage).isPassed());

        // External points at (24, 2) and (27, 2.5) are enough and increasing, but they are not
        // level, so only the horizontal check fails.
        stage.setExternalGroundwaterManuallyDefined(true);
        stage.addExternalGroundwaterPoint(new StandardExternalGroundwaterPoint(stage, 24.0, 2.0));
        stage.addExternalGroundwaterPoint(new StandardExternalGroundwaterPoint(stage, 27.0, 2.5));
        assertTrue(new StageNotEnoughExternalGroundwaterPointError(stage).isPassed());
        assertTrue(new StageExternalGroundwaterPointNotIncreasingError(stage).isPassed());
        assertFalse(new StageNonHorizontalExternalGroundwaterError(stage).isPassed());
    }

    @Test
    void aManualEnvelopeRunsWithoutGapFromXMinToXMax() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        Stage stage = project.getCurrentStage();
        Situation situation = stage.getSituations().getFirst();
        // AB followed by CD skips BC, leaving a gap from B (10, 10) to C (18, 4).
        stage.setEnvelopeSegments(new Segment[] {ScriptedProject.segment(project, "AB"), ScriptedProject.segment(project, "CD")});
        // The invalid manual envelope appears among the stage's failures alongside the
        // manual-envelope warning, and the situation is not valid for calculation.
        assertTrue(failed(stage).contains(StageInvalidManualEnvelopeError.class));
        assertTrue(failed(stage).contains(StageEnvelopeManuallyDefinedWarning.class));
        assertFalse(situation.isValidForCalculation(false));
        // AB, BC and CD join end to end from x = 0 to x = 30, so the envelope error disappears and
        // the situation becomes valid.
        stage.setEnvelopeSegments(new Segment[] {ScriptedProject.segment(project, "AB"), ScriptedProject.segment(project, "BC"),
            ScriptedProject.segment(project, "CD")});
        assertFalse(failed(stage).contains(StageInvalidManualEnvelopeError.class));
        assertTrue(situation.isValidForCalculation(false));
    }

    /** Les classes des contrôles en échec de la phase, tels que le contrôle du modèle les réunit. */
    private static List<Class<?>> failed(Stage stage) {
        // Mapping to classes lets the tests look for a rule without holding the control instances.
        return stage.getControls(new DefaultControlSet()).getFailedControls().stream().<Class<?>>map(Object::getClass).toList();
    }

    @Test
    void enabledPolygonsRestOnTheBottomAndDisabledOnesLeaveNoClosedVoid() throws Exception {
        // colonne : le substratum au fond, une argile au milieu (avec une île), une couche en haut ; côtés et dessus libres
        Project project = ScriptedProject.build("point A 0 0", "point B 10 0", "point C 0 5", "point D 10 5", "point E 0 10",
                "point F 10 10", "point G 4 2", "point H 6 2", "point I 6 3", "point J 4 3", "segment AB A B", "segment CD C D",
                "segment EF E F", "segment AC A C", "segment CE C E", "segment BD B D", "segment DF D F", "segment GH G H",
                "segment HI H I", "segment IJ I J", "segment JG J G", "layer Argile 19 10 25", "zone Argile 1 1", "stage Phase1");
        Stage stage = project.getCurrentStage();
        // (5, −1) lies below AB, in the substratum polygon. (1, 1) is in the lower band outside
        // the island, (5, 8) is in the upper band, and (5, 2.5) is inside the square GHIJ.
        Polygon bottom = ScriptedProject.polygonAt(project, 5, -1), middle = ScriptedProject.polygonAt(project, 1, 1);
        Polygon top = ScriptedProject.polygonAt(project, 5, 8), island = ScriptedProject.polygonAt(project, 5, 2.5);
        // Argile is the only layer; the script's zone gives it the polygon containing (1, 1).
        SoilLayer clay = project.getSoilLayer(0);

        assertTrue(new StageOrphanPolygonError(stage).isPassed());
        assertTrue(new StagePolygonHoleError(stage).isPassed());
        assertTrue(new StageDisabledSubstratumPolygonError(stage).isPassed());
        // With the top band and the island left without a layer, this check fails; giving both of
        // them the clay makes it pass.
        assertFalse(new StageOrphanSubstratumError(stage).isPassed());
        stage.setAffectedSoilLayerForPolygon(top, clay);
        stage.setAffectedSoilLayerForPolygon(island, clay);
        assertTrue(new StageOrphanSubstratumError(stage).isPassed());

        // Disabling the lower band leaves the top band without enabled support down to the bottom,
        // so the orphan check fails, while no hole is reported.
        stage.setPolygonEnabled(middle, false);
        assertFalse(new StageOrphanPolygonError(stage).isPassed());
        assertTrue(new StagePolygonHoleError(stage).isPassed());
        stage.setPolygonEnabled(middle, true);
        // A disabled island is enclosed by the enabled lower band, so the hole check fails while
        // every enabled polygon still rests on the bottom.
        stage.setPolygonEnabled(island, false);
        assertFalse(new StagePolygonHoleError(stage).isPassed());
        assertTrue(new StageOrphanPolygonError(stage).isPassed());
        // Disabling the substratum polygon itself fails its own control.
        stage.setPolygonEnabled(bottom, false);
        assertFalse(new StageDisabledSubstratumPolygonError(stage).isPassed());
    }

    @Test
    void nailValuesAreCheckedWhenTheCalculationUsesThem() throws Exception {
        // The script line creates the project's only reinforcement, a real nail, which the test
        // then changes field by field.
        RealNail nail = (RealNail) ScriptedProject.build("nail C1 2 10 20 6 1 50").getReinforcement(0);
        nail.setRsc(50.0);
        assertTrue(new RealNailNullLengthError(nail).isPassed());
        assertTrue(new RealNailNullBarDiameterWarning(nail).isPassed());
        assertTrue(new RealNailNullRscError(nail).isPassed());
        // No diameter is set here, yet the bar-diameter warning passes before these four changes
        // and fails after them.
        nail.setLength(0.0);
        nail.setTrPrecalculated(true);
        nail.setRscCalculatedWithQs(false);
        nail.setRsc(0.0);
        assertFalse(new RealNailNullLengthError(nail).isPassed());
        assertFalse(new RealNailNullBarDiameterWarning(nail).isPassed());
        assertFalse(new RealNailNullRscError(nail).isPassed());
        assertTrue(new RealNailNullEquivalentRadiusWarning(nail).isPassed());

        // A negative imposed shear fails under the nail's first calculation rule. Under TCAL_CCAL
        // that check passes and the EI warning fails instead.
        nail.setImposedShear(-1.0);
        assertFalse(new RealNailNegativeImposedShearError(nail).isPassed());
        assertTrue(new RealNailNullEiWarning(nail).isPassed());
        nail.setCalculationRule(NailCalculationRule.TCAL_CCAL);
        assertTrue(new RealNailNegativeImposedShearError(nail).isPassed());
        assertFalse(new RealNailNullEiWarning(nail).isPassed());
    }

    @Test
    void reinforcementAndLoadPointsLieBetweenXMinAndXMax() throws Exception {
        // The slope's points span x from 0 to 30, the nail head is placed at x = −0.5, left of
        // that span, and the load at x = 32, right of it.
        String[] script = Stream.concat(Stream.of(ScriptedProject.SLOPE), Stream.of("nail C1 -0.5 10 20 6 1 50", "linear_load Q1 32 4 10 90")).toArray(String[]::new);
        Project project = ScriptedProject.build(script);
        RealNail nail = (RealNail) project.getReinforcement(0);
        RealLinearLoad load = (RealLinearLoad) project.getLoad(0);
        assertFalse(new RealReinforcementPointXOutsideXMinError(nail).isPassed());
        assertTrue(new RealReinforcementPointXOutsideXMaxError(nail).isPassed());
        assertTrue(new RealLinearLoadPointXOutsideXMinError(load).isPassed());
        assertFalse(new RealLinearLoadPointXOutsideXMaxError(load).isPassed());
        // An empty name fails the load-name rule.
        load.setName("");
        assertFalse(new RealLoadEmptyNameError(load).isPassed());
    }

    @Test
    void anIntrinsicCurveNeedsAPositiveSigma() throws Exception {
        // courbe de Mohr-Coulomb : (-10 ; 0) puis (0 ; 10)
        SoilLayer soilLayer = ScriptedProject.build("layer Argile 19 10 45").getSoilLayer(0);
        soilLayer.setIntrinsicCurve(true);
        // The first point stays at σ = −10 in both cases, so only the second point's σ decides: −1
        // fails and 20 passes.
        soilLayer.getIntrinsicCurveValue(1).setSigma(-1.0);
        assertFalse(new SoilLayerNegativeSigmaError(soilLayer).isPassed());
        soilLayer.getIntrinsicCurveValue(1).setSigma(20.0);
        assertTrue(new SoilLayerNegativeSigmaError(soilLayer).isPassed());
    }
}
