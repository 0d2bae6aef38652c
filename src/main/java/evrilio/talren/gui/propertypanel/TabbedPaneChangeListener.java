/*
 * Keeps the drawing's selection and its active tool in step with the reinforcement tab being
 * shown. On each change it reads the selected tab index: 0 for nails, 1 for anchors, 2 for strips,
 * and anything else for struts. It then filters the project's reinforcements down to that concrete
 * type, in project order, and selects the one at the tab list's selected index before switching to
 * that type's modification tool. When there is no usable reinforcement it falls back to the
 * complete selection tool and clears the selection.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.ConcreteAnchor;
import evrilio.talren.business.ConcreteNail;
import evrilio.talren.business.ConcreteStrip;
import evrilio.talren.business.ConcreteStrut;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;

/**
 * A TabbedPaneChangeListener is a ChangeListener of the parent of a
 * ReinforcementPropertyPanel that selects automatically the most corresponding
 * reinforcement of the tab shown.
 */
public class TabbedPaneChangeListener implements ChangeListener
{
  /**
   * Panel whose tabbed pane is read on every change. Each tab index must hold the matching tab
   * panel type, or the cast in stateChanged throws.
   */
  private final ReinforcementPropertyPanel reinforcementPropertyPanel;

  /**
   * Creates a new TabbedPaneChangeListener.
   * @param reinforcementPropertyPanel the ReinforcementPropertyPanel to
   * return the parent tabbed pane of.
   */
  public TabbedPaneChangeListener(
    ReinforcementPropertyPanel reinforcementPropertyPanel)
  {
    this.reinforcementPropertyPanel = reinforcementPropertyPanel;
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    // An index of -1, when no tab is selected, falls through to the strut branch, as does any
    // index above 2.
    if(reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 0)
    {
      // Filtering keeps the project order, so position i in this list is the i-th nail. The tab
      // list's selected index is used directly as this position, which picks the right nail only
      // if the tab lists nails in the same order.
      Sequence<ConcreteNail> optionalNails =
        new SmartList<>(ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteNail.class::isInstance).map(ConcreteNail.class::cast).toList());

      // When the list is empty or starts with a NailFamily, nothing is selected and the nail
      // modification tool is not activated.
      if(!optionalNails.isEmpty() &&
        !(optionalNails.getFirst() instanceof NailFamily))
      {
        // The selection is made while the complete selection tool is active; only afterwards is
        // the nail modification tool chosen.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);

        // If the lookup throws IndexOutOfBoundsException, the previous selection stays, but the
        // modification tool is still chosen below.
        try
        {
          // Tab 0 must be a NailTabPanel; any other component throws ClassCastException, which is
          // not caught here.
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable)optionalNails.get(((NailTabPanel)
            reinforcementPropertyPanel.getTabbedPane().getComponentAt(0)).
            getReinforcementList().getSelectedIndex()));
        }
        catch(IndexOutOfBoundsException ex)
        {
        }

        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          NailModificationTool.class);
      }
      else
      {
        // Falls back to the plain selection tool with nothing selected, so no reinforcement from
        // another tab stays selected.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else if(reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 1)
    {
      // Same steps as the nail branch, for anchors and the tab at index 1.
      Sequence<ConcreteAnchor> optionalAnchors =
        new SmartList<>(ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteAnchor.class::isInstance).map(ConcreteAnchor.class::cast).toList());
      
      if(!optionalAnchors.isEmpty() &&
        !(optionalAnchors.getFirst() instanceof AnchorFamily))
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);

        try
        {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable)optionalAnchors.get(((AnchorTabPanel)
            reinforcementPropertyPanel.getTabbedPane().getComponentAt(1)).
            getReinforcementList().getSelectedIndex()));
        }
        catch(IndexOutOfBoundsException ex)
        {
        }

        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          AnchorModificationTool.class);
      }
      else
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else if(reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 2)
    {
      // Same steps for strips, read from the tab at index 2.
      Sequence<ConcreteStrip> optionalStrips =
        new SmartList<>(ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteStrip.class::isInstance).map(ConcreteStrip.class::cast).toList());

      if(!optionalStrips.isEmpty() &&
        !(optionalStrips.getFirst() instanceof StripFamily))
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);

        try
        {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable)optionalStrips.get(((StripTabPanel)
            reinforcementPropertyPanel.getTabbedPane().getComponentAt(2)).
            getReinforcementList().getSelectedIndex()));
        }
        catch(IndexOutOfBoundsException ex)
        {
        }

        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          StripModificationTool.class);
      }
      else
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else
    { 
      // Struts always use the tab at index 3, even when this branch is reached with another index.
      Sequence<ConcreteStrut> optionalStruts =
        new SmartList<>(ProjectUtils.getProject().getReinforcements().stream().filter(ConcreteStrut.class::isInstance).map(ConcreteStrut.class::cast).toList());

      if(!optionalStruts.isEmpty() &&
        !(optionalStruts.getFirst() instanceof StrutFamily))
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);

        try
        {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable)optionalStruts.get(((StrutTabPanel)
            reinforcementPropertyPanel.getTabbedPane().getComponentAt(3)).
            getReinforcementList().getSelectedIndex()));
        }
        catch(IndexOutOfBoundsException ex)
        {
        }

        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          StrutModificationTool.class);
      }
      else
      {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
  }

}
