package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * Talren edit for changing the envelope segments of a {@link evrilio.talren.business.Stage}.
 */
public class EnvelopeEdit extends IndependantTalrenEdit {
  /**
   * Both arrays are kept as given. Changing their contents later would change what undo and redo
   * apply.
   */
  private final Segment[] oldSegments;
  private final Segment[] newSegments;
  private final Stage stage;

  /**
   * Constructor.
   *
   * @param newSegments the new Segment envelope
   * @param stage       the Stage
   */
  public EnvelopeEdit(Segment[] newSegments, Stage stage) {
    // The old segments are read at construction, so the edit must exist before the stage's
    // envelope is replaced. Otherwise undo would reapply the new envelope.
    oldSegments = stage.getEnvelopeSegments();
    this.newSegments = newSegments;
    this.stage = stage;
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      // done is cleared before the stage is touched, and redo sets it only after the change.
      done = false;
      stage.setEnvelopeSegments(oldSegments);
    }
    else {
      throw new CannotUndoException();
    }
  }

  public void redo()
          throws CannotRedoException {
    if (canRedo()) {
      stage.setEnvelopeSegments(newSegments);
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    return Resource.getLabel("modifier_enveloppe");
  }


  /**
   * Returns the message to be used for the status bar when this edit is performed.
   *
   * @return the message to be used for the status bar when this edit is performed
   */
  public String getDoneMessage() {
    return Resource.getLabel("enveloppe_modifiee");
  }
}
