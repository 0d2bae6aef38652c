package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A ReinforcementsFromProjectMouseListener is a MouseListener of the
 * ComboBox used to show reinforcements coming from the project.
 */
public class ReinforcementsFromProjectMouseListener
  extends MouseAdapter
{
  private final ReinforcementTabPanel<?, ?> reinforcementTabPanel;

  /**
   * Creates a new ReinforcementsFromProjectMouseListener.
   * @param reinforcementTabPanel the ReinforcementTabPanel containing the
   * ComboBox to listen to.
   */
  public ReinforcementsFromProjectMouseListener(
    ReinforcementTabPanel<?, ?> reinforcementTabPanel)
  {
    this.reinforcementTabPanel = reinforcementTabPanel;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    // Pressing the project list makes it the list the tab shows.
    reinforcementTabPanel.setCurrentState(
      ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
  }

  @Override
  public void mouseEntered(MouseEvent e)
  {
    // Hovering always lights the panel in the project colour.
    reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
      ReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR);
  }

  @Override
  public void mouseExited(MouseEvent e)
  {
    // On leaving, the panel keeps the project colour while that list is shown. Otherwise it goes
    // back to the tab's background.
    switch(reinforcementTabPanel.getCurrentState())
    {
      case REINFORCEMENT_PROJECT_SELECTED:
        reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
          ReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR);
      break;
      case REINFORCEMENT_DATABASE_SELECTED:
        reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
          reinforcementTabPanel.getBackground());
      break;
    }
  }

}
