/*
 * Shows one calculation stage in the tree. Its label numbers the stage by its position in the
 * project, and choosing it makes it the project's current stage. It can be swapped with the
 * previous or next stage through an undoable edit.
 */
package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;

/**
 * Noeud d'une phase de calcul ; ses enfants sont les situations de la phase.
 */
public class StageNode extends TalrenNode
{
    private final Stage stage;

    public StageNode(final Stage stage)
    {
        super(stage);
        this.stage = stage;
    }

    public Stage getStage()
    {
        return stage;
    }

    @Override
    public String toString()
    {
        // The number is one-based: the stage at index 0 in the project's sequence shows as 1. The
        // label changes whenever stages are reordered, since the position is read each time.
        return Resource.getLabel("phase_numero_nom", "%s1", String.valueOf(stage.getProject().getStages().indexOf2(stage) + 1), "%s2", stage.getName());
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new StagePropertyPanel(stage);
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        return stage.getControls(controlSet);
    }

    @Override
    public void select()
    {
        stage.getProject().setCurrentStage(stage);
    }

    /**
     * Échange la phase avec la précédente.
     *
     * @return vrai si la phase a été déplacée.
     */
    public boolean pushUpAction()
    {
        return move(-1);
    }

    /**
     * Échange la phase avec la suivante.
     *
     * @return vrai si la phase a été déplacée.
     */
    public boolean pushDownAction()
    {
        return move(1);
    }

    private boolean move(final int offset)
    {
        final Project project = stage.getProject();
        final Sequence<Stage> stages = project.getStages();
        // The neighbour's index is the stage's position plus the offset. For the last of three
        // stages, 2 + 1 = 3 is not below the size 3, so the method returns false and nothing
        // moves.
        final int index = stages.indexOf2(stage) + offset;
        if(index < 0 || index >= stages.size())
            return false;
        final Stage otherStage = stages.get(index);
        // Swapping the same pair twice restores the order, so one runnable does for both the
        // action and the reverse action.
        final Runnable switcher = () -> project.switchStages(stage, otherStage);
        MainFrame.getMainFrame().getUndoManager().addEdit(new TreeEdit(switcher, switcher, Resource.getLabel("phase_deplacee", "%s", stage.getName())).doo());
        MainFrame.getMainFrame().updateAll();
        return true;
    }
}
