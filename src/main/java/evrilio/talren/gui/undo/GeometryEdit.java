package evrilio.talren.gui.undo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;

/**
 * Édition de la géométrie du projet courant (points, segments), donnée par son action et son action inverse : chacune
 * est suivie de la polygonisation du projet, dont les bornes Xmin et Xmax suivent les points. Défaite, l'édition remet
 * les bornes, les couches des polygones et leur activation dans les phases telles qu'elles étaient avant elle ;
 * refaite, telles qu'après elle : la polygonisation, qui refait les polygones changés, ne les retrouverait pas toutes.
 */
public class GeometryEdit extends IndependantTalrenEdit {

    /**
     * Bound to the project current when the edit is built, even if another project becomes current
     * later.
     */
    private final Project project = ProjectUtils.getProject();
    private final Runnable action;
    private final Runnable reverseAction;
    private final String presentationName;
    /**
     * Both memories are filled lazily on the first redo, since the constructor does not run the
     * action.
     */
    private ZoneMemory before;
    private ZoneMemory after;

    /**
     * Constructeur.
     *
     * @param action change la géométrie
     * @param reverseAction défait le changement
     * @param presentationName nom de l'édition
     */
    public GeometryEdit(final Runnable action, final Runnable reverseAction, final String presentationName) {
        this.action = action;
        this.reverseAction = reverseAction;
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // Undo runs the reverse action, then restores the zones captured before the first redo.
        // The restore polygonizes again with the saved bounds.
        done = false;
        reverseAction.run();
        before.restore(false);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Captured only once, just before the action first runs, so later redos never overwrite
        // the state before the edit.
        if (before == null) {
            before = new ZoneMemory(project);
        }
        action.run();
        // The first redo polygonizes with bounds taken from the points and records the result.
        // Later redos restore that record, which polygonizes with the recorded bounds.
        if (after == null) {
            polygonize(project, true);
            after = new ZoneMemory(project);
        } else {
            after.restore(false);
        }
        done = true;
    }

    @Override
    public String getPresentationName() {
        return presentationName;
    }

    @Override
    public String getDoneMessage() {
        return presentationName;
    }

    /**
     * Polygonise le projet et recalcule ce qui dépend de sa géométrie ; le point ou le segment choisi dans le dessin
     * qui n'est plus dans le projet n'est plus choisi.
     *
     * @param project projet
     * @param boundsFromPoints vrai pour prendre d'abord pour bornes Xmin et Xmax celles des points
     */
    static void polygonize(final Project project, final boolean boundsFromPoints) {
        // The point-count guard keeps getAsDouble off an empty stream. Points at X = -5, 2 and 12
        // give Xmin -5 and Xmax 12.
        if (boundsFromPoints && project.getPointCount() > 0) {
            project.setXMin(project.getPoints().stream().mapToDouble(Point::getX).min().getAsDouble());
            project.setXMax(project.getPoints().stream().mapToDouble(Point::getX).max().getAsDouble());
        }
        // Polygonizes after the bounds are set, so the new polygons use them, and then refreshes
        // what depends on the geometry.
        new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
        project.refreshGeometry();
        // Without the main frame there is no drawing selection to clear.
        if (MainFrame.isMainFrameInitialized()) {
            final Paintable selected = MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable();
            // && binds tighter than ||, so a removed point or a removed segment each clears the
            // selection.
            if (selected instanceof Point && !project.getPoints().contains2((Point) selected)
                    || selected instanceof Segment && !project.getSegments().contains2((Segment) selected)) {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            }
        }
    }

    /**
     * Mémoire des zones d'un projet : ses bornes Xmin et Xmax, la couche de chaque polygone dans le projet et dans
     * chaque phase, l'activation de chaque polygone dans chaque phase. Les polygones sont retrouvés par égalité (mêmes
     * segments) : un polygone refait à l'identique reprend ses réglages.
     */
    public static class ZoneMemory {

        private final Project project;
        private final double xMin;
        private final double xMax;
        /**
         * Polygon keys are matched through equals and hashCode, so a new polygon equal to a stored
         * one gets the stored settings.
         */
        private final Map<ReadOnlyPolygon, SoilLayer> soilLayers = new HashMap<>();
        /**
         * Filled stage by stage together with stageEnabledPolygons, so both maps hold the same
         * stages and polygons.
         */
        private final Map<Stage, Map<ReadOnlyPolygon, SoilLayer>> stageSoilLayers = new HashMap<>();
        private final Map<Stage, Map<ReadOnlyPolygon, Boolean>> stageEnabledPolygons = new HashMap<>();

        /**
         * Mémorise les zones du projet.
         *
         * @param project projet
         */
        public ZoneMemory(final Project project) {
            this.project = project;
            xMin = project.getXMin();
            xMax = project.getXMax();
            // Records the layer of every polygon, including a null layer, so restore can put back
            // an absent layer too.
            for (final Polygon polygon : project.getPolygons()) {
                soilLayers.put(polygon, project.getAffectedSoilLayerForPolygon(polygon));
            }
            for (final Stage stage : project.getStages()) {
                final Map<ReadOnlyPolygon, SoilLayer> layers = new HashMap<>();
                final Map<ReadOnlyPolygon, Boolean> enabled = new HashMap<>();
                for (final Polygon polygon : project.getPolygons()) {
                    layers.put(polygon, stage.getAffectedSoilLayerForPolygon(polygon));
                    enabled.put(polygon, stage.isPolygonEnabled(polygon));
                }
                stageSoilLayers.put(stage, layers);
                stageEnabledPolygons.put(stage, enabled);
            }
        }

        /**
         * Remet les zones mémorisées, d'abord les bornes, puis les couches et les activations des polygones retrouvés
         * après polygonisation.
         *
         * @param soilLayersOnly vrai pour ne remettre que les couches des polygones, sans polygoniser
         */
        public void restore(final boolean soilLayersOnly) {
            // With soilLayersOnly the bounds and polygons are left as they are, and only layers
            // and activations are restored onto the current polygons.
            if (!soilLayersOnly) {
                project.setXMin(xMin);
                project.setXMax(xMax);
                polygonize(project, false);
            }
            for (final Polygon polygon : project.getPolygons()) {
                // Polygons not in this memory keep whatever the polygonization gave them.
                if (soilLayers.containsKey(polygon)) {
                    project.setAffectedSoilLayerForPolygon(polygon, soilLayers.get(polygon));
                }
                for (final Stage stage : project.getStages()) {
                    final Map<ReadOnlyPolygon, SoilLayer> layers = stageSoilLayers.get(stage);
                    // A stage added after this memory has no map and is left untouched. For a
                    // known stage the two maps share keys, so the activation lookup finds the
                    // polygon.
                    if (layers != null && layers.containsKey(polygon)) {
                        stage.setAffectedSoilLayerForPolygon(polygon, layers.get(polygon));
                        stage.setPolygonEnabled(polygon, stageEnabledPolygons.get(stage).get(polygon));
                    }
                }
            }
        }
    }
}
