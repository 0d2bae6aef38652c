/*
 * Makes moving a stage's point A undoable by keeping the point from before and after the move and
 * setting one or the other on the stage.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Stage;

/**
 * Talren edit for moving the point A of a stage.
 */
public class PointAModificationEdit extends IndependantTalrenEdit {
  private final Stage stage;
  private final Point oldPoint;
  private final Point newPoint;

  /**
   * Constructor.
   *
   * @param stage    the modified Stage
   * @param newPoint the new point A for stage
   */
  public PointAModificationEdit(Stage stage, Point newPoint) {
    this.stage = stage;
    // Read in the constructor, so the edit must be built before setPointA is called with the new
    // point; otherwise undo would restore the new point rather than the old one.
    oldPoint = stage.getPointA();
    this.newPoint = newPoint;
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      stage.setPointA(oldPoint);
    }
    else {
      throw new CannotUndoException();
    }
  }

  public void redo()
          throws CannotRedoException {
    if (canRedo()) {
      stage.setPointA(newPoint);
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    return Resource.getLabel("deplacer_point_a_phase");
  }


  @Override
  public String getDoneMessage() {
    return Resource.getLabel("point_a_phase_modifie");
  }
}
