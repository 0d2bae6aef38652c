package evrilio.talren.business;

/**
 * A ModifiableRoot is a root Modifiable, i.e. it isn't a child of another
 * Modifiable.
 */
public interface ModifiableRoot extends Modifiable
{
  /**
   * Checks whether this ModifiableRoot has been modified.
   * @return true if this ModifiableRoot has been modified, false otherwise.
   */
  boolean isModified();

  /**
   * Resets the status "modified" of this ModifiableRoot.
   */
  void resetModified();

}
