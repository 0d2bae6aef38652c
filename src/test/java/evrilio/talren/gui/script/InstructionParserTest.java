/*
 * Builds projects from script lines with ScriptedProject and checks the resulting model. It also
 * parses single lines with InstructionParser and runs them against an ExecutionContext, checking
 * the ExecutionState each one returns. ProjectUtils holds a shared current project, so one test
 * sets it explicitly and every test clears it afterwards.
 */
package evrilio.talren.gui.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardProject;

/**
 * Scripts du calcul en mode console : chaque instruction construit sa part du projet ; une ligne qui ne peut pas être
 * exécutée dit pourquoi.
 */
class InstructionParserTest {

    @AfterEach
    void closeProject() {
        // Clearing the shared project keeps one test's project from leaking into the next.
        ProjectUtils.setProject(null);
    }

    @Test
    void eachInstructionBuildsItsPartOfTheProject() throws Exception {
        // points, segments, couches, zones, phase et situation : ScriptedProject.SLOPE
        Project project = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE), Stream.of(
            "automatic_search 6 0.5",
            "distributed_load Q 1 10 20 8 10 20",
            "linear_load L 24 4 30 90",
            "nail N 14 7 20 6 1.5 50",
            "WATER 5 6 25 3",
            "situation Deux fellenius",
            "grid_search 20 15 3 2 1 0.5 0.25 4")).toArray(String[]::new));

        // The SLOPE lines give 7 points and 8 segments.
        assertEquals(7, project.getPointCount());
        assertEquals(8, project.getSegments().size());
        Stage stage = project.getCurrentStage();
        // Polygons are found by an inner point. The one at (5, 8) holds Remblai and the one at
        // (15, 2) holds Argile.
        assertEquals("Remblai", stage.getAffectedSoilLayerForPolygon(ScriptedProject.polygonAt(project, 5, 8)).getName());
        assertEquals("Argile", stage.getAffectedSoilLayerForPolygon(ScriptedProject.polygonAt(project, 15, 2)).getName());
        // The distributed and linear loads give two compiled loads, and the nail gives one
        // compiled reinforcement.
        assertEquals(2, project.getCompiledLoads().size());
        assertEquals(1, project.getCompiledReinforcements().size());
        // Every compiled load is enabled in the current stage.
        project.getCompiledLoads().forEach(load -> assertEquals(true, stage.isLoadEnabled(load.getSignature())));
        // nappe prolongée jusqu'aux bornes du projet
        assertEquals(4, stage.getGroundwaterPointCount());
        assertEquals(0, stage.getGroundwaterPoint(0).getX());
        assertEquals(6, stage.getGroundwaterPoint(0).getY());
        assertEquals(30, stage.getGroundwaterPoint(3).getX());
        assertEquals(3, stage.getGroundwaterPoint(3).getY());

        Situation first = stage.getSituation(0);
        // automatic_search applies to the first situation, and its arguments 6 and 0.5 appear as
        // the interval count and the increment on radius.
        assertEquals(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE, first.getFailureSurfaceType());
        assertEquals(6, first.getIntervalCount());
        assertEquals(0.5, first.getIncrementOnRadius());
        // The situation line adds a second situation that becomes current, so the grid_search
        // after it applies to that situation.
        Situation second = stage.getCurrentSituation();
        assertEquals("Deux", second.getName());
        assertEquals(CalculationMethod.FELLENIUS, second.getCalculationMethod());
        // The grid search turns the surface type into a manual circular one.
        assertEquals(FailureSurfaceType.MANUAL_CIRCULAR_SURFACE, second.getFailureSurfaceType());
        assertEquals(20, second.getStartPointX());
        // Only the product of the three counts is checked, and it must be 24.
        assertEquals(3 * 2 * 4, second.getXCenterCount() * second.getYCenterCount() * second.getIncrementOnRadiusCount());
    }

    @Test
    void linesThatCannotBeExecutedSayWhy() throws Exception {
        Project empty = new StandardProject();
        // The empty project is registered as the shared project and given to the context.
        ProjectUtils.setProject(empty);
        ExecutionContext nothing = new ExecutionContext(empty);
        // With nothing built, these three lines are refused as impossible rather than as argument
        // errors.
        assertSame(ExecutionState.IMPOSSIBLE, run(nothing, "situation S bishop"));
        assertSame(ExecutionState.IMPOSSIBLE, run(nothing, "automatic_search 5 0"));
        assertSame(ExecutionState.IMPOSSIBLE, run(nothing, "water 0 1 10 1"));

        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        ExecutionContext context = new ExecutionContext(project);
        // On SLOPE, an unknown keyword, missing or non-numeric arguments, and an unknown method
        // name each return their own state.
        assertSame(ExecutionState.UNKNOWN_INSTRUCTION, run(context, "circle 1 2 3"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "point H 1"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "point H 1 un"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "situation S newton"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "water 0 1 10"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "water 20 1 10 2"));
        assertSame(ExecutionState.WRONG_ARGUMENTS, run(context, "automatic_search 0 0"));
        // These lines are well formed but are refused because of the names they use, given what
        // SLOPE already defines.
        assertSame(ExecutionState.WRONG_NAME, run(context, "point A 3 3"));
        assertSame(ExecutionState.WRONG_NAME, run(context, "segment X A Z"));
        assertSame(ExecutionState.WRONG_NAME, run(context, "zone Sable 5 8"));
        assertSame(ExecutionState.WRONG_NAME, run(context, "stage Phase1"));
        assertSame(ExecutionState.IMPOSSIBLE, run(context, "zone Argile 100 100"));
        // The first water line succeeds, and a second one of the same shape on the same context is
        // impossible. The refusal therefore comes from the context's state, not from the line's
        // form.
        assertSame(ExecutionState.EXECUTED_SUCCESSFULLY, run(context, "water 0 6 30 3"));
        assertSame(ExecutionState.IMPOSSIBLE, run(context, "water 0 5 30 2"));
    }

    private static ExecutionState run(ExecutionContext context, String line) {
        // Parses the line and executes it against the given context, returning the state the
        // execution reports.
        return InstructionParser.parse(line).execute(context);
    }
}
