package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Déplacement d'un point de la surface polygonale d'une situation. Un point de surface ne change pas : l'édition le
 * remplace, à son rang dans la situation, par un point neuf.
 */
public class PolygonalSurfacePointModificationEdit extends IndependantTalrenEdit {

    private final PolygonalSurfacePoint oldPoint;
    private final PolygonalSurfacePoint newPoint;
    private Situation situation;
    private int row;

    /**
     * Constructeur.
     *
     * @param point point déplacé, d'une situation du projet courant
     * @param location nouvel emplacement du point
     */
    public PolygonalSurfacePointModificationEdit(final PolygonalSurfacePoint point, final Point2D location) {
        // The pore pressure of the old point is kept. Only the coordinates change.
        this(point, new PolygonalSurfacePoint(location.getX(), location.getY(), point.getPorePressure()));
    }

    /**
     * Constructeur.
     *
     * @param oldPoint point remplacé, d'une situation du projet courant
     * @param newPoint point qui le remplace
     */
    protected PolygonalSurfacePointModificationEdit(final PolygonalSurfacePoint oldPoint,
            final PolygonalSurfacePoint newPoint) {
        this.oldPoint = oldPoint;
        this.newPoint = newPoint;
        // The situation and rank are fixed here, so the edit must be made before the point is
        // replaced. The loop does not stop: if the same point object is in several situations, the
        // last one found is used.
        for (final Stage stage : ProjectUtils.getProject().getStages()) {
            for (final Situation aSituation : stage.getSituations()) {
                // A non-negative result is taken as the point's rank in that situation.
                if (aSituation.getPolygonalSurfacePoints().indexOf2(oldPoint) >= 0) {
                    situation = aSituation;
                    row = aSituation.getPolygonalSurfacePoints().indexOf2(oldPoint);
                }
            }
        }
        // The edit fails at construction when the point is in no situation of the current project,
        // so it never reaches the undo manager.
        if (situation == null) {
            throw new IllegalArgumentException("The point is not in a situation of the project");
        }
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // The old object goes back at the same row. This relies on the row not having shifted
        // since construction.
        situation.setPolygonalSurfacePoint(row, oldPoint);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        situation.setPolygonalSurfacePoint(row, newPoint);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_surface_polygonale");
    }
}
