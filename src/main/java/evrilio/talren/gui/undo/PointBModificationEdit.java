package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Stage;

/**
 * Undoable du mouvement du point B d'une {@link Stage}.
 */
public class PointBModificationEdit extends IndependantTalrenEdit {

    private final Stage stage;
    private final Point oldPoint;
    private final Point newPoint;

    /**
     * Constructeur. A construire avant de modifier le point B de la phase :
     * l'ancien point est lu ici.
     *
     * @param stage phase dont le point B est modifié
     * @param newPoint nouveau point B
     */
    public PointBModificationEdit(final Stage stage,
            final Point newPoint) {
        this.stage = stage;
        // The old point is captured here, so the edit must be built before the stage's point B
        // changes; built afterwards, old and new would match and undo would change nothing.
        oldPoint = stage.getPointB();
        this.newPoint = newPoint;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setPointB(oldPoint);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Only redo applies newPoint; the constructor never sets it, so the caller makes the first
        // change.
        stage.setPointB(newPoint);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_b_phase");
    }

    @Override
    public String getDoneMessage() {
        return Resource.getLabel("point_b_phase_modifie");
    }
}
