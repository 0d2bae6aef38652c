package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import evrilio.common.result.UnavailableResultContainerException;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.ExecutionState;
import evrilio.talren.gui.script.InstructionParser;

/**
 * Petits projets réels des tests, construits comme le calcul en mode console construit le sien : un nouveau
 * {@link StandardProject}, rendu courant, que les instructions d'un script (voir {@link InstructionParser})
 * remplissent par l'API du modèle.
 */
public final class ScriptedProject {

    /**
     * Talus de 30 m : plateau à 10 de A à B, pente à 3/4 jusqu'au pied C à 4, terrain à 4 jusqu'à D ; remblai ABCE sur
     * une argile ECDGF dont le fond FG est à 0 ; une phase « Phase1 » et sa situation « Situation1 » (Bishop).
     */
    public static final String[] SLOPE = {
        "point A 0 10", "point B 10 10", "point C 18 4", "point D 30 4", "point E 0 4", "point F 0 0", "point G 30 0",
        "segment AB A B", "segment BC B C", "segment CD C D", "segment CE C E", "segment EA E A", "segment EF E F",
        "segment FG F G", "segment GD G D",
        "layer Remblai 18 0 30", "layer Argile 20 10 25", "zone Remblai 5 8", "zone Argile 15 2",
        "stage Phase1", "situation Situation1 bishop"};

    private ScriptedProject() {
    }

    /**
     * Construit le projet courant par les lignes d'un script ; chaque instruction doit réussir.
     * @param lines instructions
     * @return le projet
     */
    public static Project build(String... lines) throws UnavailableResultContainerException {
        Project project = new StandardProject();
        ProjectUtils.setProject(project);
        ExecutionContext context = new ExecutionContext(project);
        for (String line : lines) {
            assertEquals(ExecutionState.EXECUTED_SUCCESSFULLY, InstructionParser.parse(line).execute(context), line);
        }
        return project;
    }

    /** Le point d'un nom. */
    public static Point point(Project project, String name) {
        return project.getPoints().stream().filter(point -> point.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Le segment d'un nom. */
    public static Segment segment(Project project, String name) {
        return project.getSegments().stream().filter(segment -> segment.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Le polygone qui contient un point. */
    public static Polygon polygonAt(Project project, double x, double y) {
        return project.getPolygons().stream().filter(polygon -> polygon.getPolygonArea().contains(x, y)).findFirst().orElseThrow();
    }
}
