/*
 * Base Swing panel for reinforcement stress tabs: it holds the situation the tab shows, lays out
 * its content with a BorderLayout, and maps option indices to localized tooltip texts for
 * subclasses.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * An AbstractReinforcementStressTabPanel extends a JPanel and adds a field for
 * the situation.
 */
public abstract class AbstractReinforcementStressTabPanel extends JPanel
{
  protected final Situation situation;

  /**
   * Creates a new AbstractReinforcementStressTabPanel.
   * @param situation the situation.
   */
  public AbstractReinforcementStressTabPanel(Situation situation)
  {
    super(new BorderLayout());
    this.situation = situation;
  }
  
  /**
   * Only indices 1 and 2 have a tooltip; 0 and any other value give null.
   */
  protected static String getTooltipForITR(int index)
  {
    switch(index)
    {
      case 1: return Resource.getLabel("itr_par_acier");
      case 2: return Resource.getLabel("itr_par_frottement");
    }

    return null;
  }
  
  /**
   * Indices 0 to 3 map to labels; any other index gives null, so callers must allow for no
   * tooltip.
   */
  protected static String getTooltipForIPTR(int index)
  {
    switch(index)
    {
      case 0: return Resource.getLabel("iptr_pas_effort_calcul");
      case 1: return Resource.getLabel("iptr_calcul_partie_externe_imposee");
      case 2: return Resource.getLabel("iptr_calcul_partie_externe");
      case 3: return Resource.getLabel("iptr_calcul_partie_interne");
    }

    return null;
  }
  
}
