/*
 * Makes a change to a stage's earth-pressure distributed load family undoable. The constructor
 * keeps the stage's current family as the old value and the given family as the new one. Redo sets
 * the new family on the stage, and undo sets the old one back; neither call copies or alters the
 * families themselves.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.DistributedLoadFamily;

/**
 * Talren edit for changing the DistributedLoadFamily related to the earth pressure of a
 * {@link evrilio.talren.business.Stage}.
 */
public class EarthPressureEdit extends IndependantTalrenEdit {
  private final DistributedLoadFamily oldDistributedLoadFamily;
  private final DistributedLoadFamily newDistributedLoadFamily;
  private final Stage stage;

  /**
   * Constructor.
   *
   * @param newDistributedLoadFamily the new DistributedLoadFamily
   * @param stage                    the Stage
   */
  public EarthPressureEdit(DistributedLoadFamily newDistributedLoadFamily, Stage stage) {
    // This is read when the edit is built, so it must be created before the stage is given the new
    // family; otherwise old and new would be the same, and undo would change nothing.
    oldDistributedLoadFamily = stage.getEarthPressureDistributedLoadFamily();
    this.newDistributedLoadFamily = newDistributedLoadFamily;
    this.stage = stage;
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      stage.setEarthPressureDistributedLoadFamily(oldDistributedLoadFamily);
    }
    else {
      throw new CannotUndoException();
    }
  }

  public void redo()
          throws CannotRedoException {
    if (canRedo()) {
      stage.setEarthPressureDistributedLoadFamily(newDistributedLoadFamily);
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    return Resource.getLabel("modifier_charges_reparties_associees_assistant_poussees_butees");
  }


  @Override
  public String getDoneMessage() {
    return Resource.getLabel("charges_reparties_associees_assistant_poussees_butees_modifiees");
  }
}
