package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public abstract class ReinforcementStressTabPanel
  extends JPanel
{
  protected final Situation situation;
  
  public ReinforcementStressTabPanel(Situation situation) {
    super(new BorderLayout());
    this.situation = situation;
  }
  
  /**
   * Retourne la légende associée à une valeur d'ITR.
   * 
   * @param a_itr la valeur d'ITR dont on souhaite la légende
   */
  protected static String getTooltipForITR(int a_itr) {
    switch (a_itr) {
      case 1 :
        return Resource.getLabel("itr_par_acier");
      case 2 :
        return Resource.getLabel("itr_par_frottement");
      default : return null;
    }
  }
  
  /**
   * Retourne la légende associée à une valeur d'IPTR.
   * 
   * @param a_iptr la valeur d'IPTR dont on souhaite la légende
   */
  protected static String getTooltipForIPTR(int a_iptr) {
    switch (a_iptr) {
      case 0 : 
        return Resource.getLabel("iptr_pas_effort_calcul");
      case 1 : 
        return Resource.getLabel("iptr_calcul_partie_externe_imposee");
      case 2 : 
        return Resource.getLabel("iptr_calcul_partie_externe");
      case 3 : 
        return Resource.getLabel("iptr_calcul_partie_interne");
      default : return null;
    }
  }
}
