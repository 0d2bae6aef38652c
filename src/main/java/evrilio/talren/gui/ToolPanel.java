package evrilio.talren.gui;

import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import evrilio.common.Common;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.EnvelopeDefinitionTool;
import evrilio.talren.gui.tool.PointAModificationTool;
import evrilio.talren.gui.tool.PointBModificationTool;
import evrilio.talren.gui.tool.Tool;

/**
 * Barre des outils du panneau dessin : un bouton par outil général ; l'outil choisi devient celui du panneau
 * dessin. Les outils de modification des renforcements sont choisis par leurs volets ({@link #setSelectedTool(Class)}).
 */
public class ToolPanel extends JPanel
{
    /**
     * Keyed by the runtime class of each tool, which setSelectedTool uses for its lookup. The
     * insertion order is also the button order.
     */
    private final Map<Class<?>, JToggleButton> toolButtons = new LinkedHashMap<>();
    private final ButtonGroup buttonGroup = new ButtonGroup();

    public ToolPanel()
    {
        super(new FlowLayout(FlowLayout.LEFT, 2, 2));
        addTool(new CompleteSelectionTool());
        addTool(new EnvelopeDefinitionTool());
        addTool(new PointAModificationTool());
        addTool(new PointBModificationTool());
        // setSelected fires no action event, so this marks the button without setting the drawing
        // panel's tool.
        toolButtons.get(CompleteSelectionTool.class).setSelected(true);
    }

    private void addTool(final Tool<?> tool)
    {
        final JToggleButton button = new JToggleButton(tool.getIcon());
        button.setToolTipText(tool.getTooltip());
        // Clicking the button does not take keyboard focus away from where it was.
        button.setFocusable(false);
        // Every click hands the same tool instance to the drawing panel.
        button.addActionListener(e -> MainFrame.getMainFrame().getGraphicalPanel().setTool(tool));
        buttonGroup.add(button);
        toolButtons.put(tool.getClass(), button);
        add(button);
    }

    /**
     * Choisit l'outil du panneau dessin.
     *
     * @param toolClass la classe de l'outil, qui a un constructeur sans argument.
     */
    public void setSelectedTool(final Class<? extends Tool<?>> toolClass)
    {
        final JToggleButton button = toolButtons.get(toolClass);
        if(button != null)
        {
            // doClick fires the action listener, so the panel gets this button's own instance and
            // the group selects the button.
            button.doClick();
            return;
        }
        // A tool without a button unselects every button and gets a new instance on each call.
        buttonGroup.clearSelection();
        try
        {
            MainFrame.getMainFrame().getGraphicalPanel().setTool(toolClass.getDeclaredConstructor().newInstance());
        }
        catch(final ReflectiveOperationException e)
        {
            // If the tool cannot be built, the failure is logged and the drawing panel keeps its
            // current tool.
            Common.getLogger().error(e, MainFrame.getMainFrame());
        }
    }

    /**
     * Active les outils quand un projet est ouvert.
     */
    public void update()
    {
        // The buttons are enabled only while a project is open.
        final boolean projectOpened = !ProjectUtils.getProject().isNull();
        for(final JToggleButton button : toolButtons.values())
            button.setEnabled(projectOpened);
    }
}
