/*
 * Colours the database list area of a reinforcement tab while the mouse is over it, and a press
 * switches the tab to show database reinforcements. On exit the colour reflects the tab's current
 * state, so the highlight stays only if the database list is the one shown.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A ReinforcementsFromDatabaseMouseListener is a MouseListener of the
 * ComboBox used to show reinforcements coming from database.
 */
public class ReinforcementsFromDatabaseMouseListener
  extends MouseAdapter
{
  private final ReinforcementTabPanel<?, ?> reinforcementTabPanel;

  /**
   * Creates a new ReinforcementsFromDatabaseMouseListener.
   * @param reinforcementTabPanel the ReinforcementTabPanel containing the
   * ComboBox to listen to.
   */
  public ReinforcementsFromDatabaseMouseListener(
    ReinforcementTabPanel<?, ?> reinforcementTabPanel)
  {
    this.reinforcementTabPanel = reinforcementTabPanel;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    reinforcementTabPanel.setCurrentState(
      ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
      ReinforcementTabPanel.REINFORCEMENT_DATABASE_COLOR);
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    // Leaving after a press keeps the database colour, while leaving without one restores the
    // tab's own background. The project listener does the same for its own area, so at most one
    // area keeps its colour once the mouse has left.
    switch(reinforcementTabPanel.getCurrentState())
    {
      case REINFORCEMENT_PROJECT_SELECTED:
        reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
          reinforcementTabPanel.getBackground());
      break;
      case REINFORCEMENT_DATABASE_SELECTED:
        reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
          ReinforcementTabPanel.REINFORCEMENT_DATABASE_COLOR);
      break;
    }
  }

}
