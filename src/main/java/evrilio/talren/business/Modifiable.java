package evrilio.talren.business;

import evrilio.talren.business.modification.ModificationSource;

/**
 * A Modifiable is an object whose content can be modified.
 */
public interface Modifiable extends ModificationSource
{
  /**
   * Sets this Modifiable as modified.
   * @param modificationSource the modification source.
   */
  void setAsModified(ModificationSource modificationSource);

}
