/*
 * Shows one calculation situation in the tree. It labels the situation by name and picks which
 * panel to show from the results the situation has loaded. When chosen, it makes its stage and
 * itself current in the project. It can be swapped with a neighbour in its stage through an
 * undoable edit, after which the main frame is refreshed.
 */
package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

/**
 * Noeud d'une situation de calcul, enfant du noeud de sa phase.
 */
public class SituationNode extends TalrenNode
{
    private final Situation situation;

    public SituationNode(final Situation situation)
    {
        super(situation);
        this.situation = situation;
    }

    public Situation getSituation()
    {
        return situation;
    }

    @Override
    public String toString()
    {
        return situation.getName();
    }

    /**
     * Volet de la situation : ses résultats si elle en a de chargés, ceux de son étude de variabilité d'abord (le
     * bouton retour mène à ses propriétés), sinon ses propriétés.
     */
    @Override
    public PropertyPanel createPropertyPanel()
    {
        if(situation.getVariabilityResultManager().areResultsLoaded())
            return new VariabilityResultPropertyPanel(situation);
        final StabilityResultManager resultManager = situation.getStabilityResultManager();
        if(!resultManager.areResultsLoaded())
            return new SituationPropertyPanel(situation);
        // Only the first failure surface is looked at. Its subtype picks the table layout, and any
        // surface that is neither a spiral nor a polyline falls to the circular tables.
        final FailureSurface surface = resultManager.getFailureSurface(0);
        // The perturbations method only changes the table type for polyline and circular surfaces;
        // the spiral table is the same whichever method is used.
        final boolean perturbations = situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS;
        if(surface instanceof FailureSpiral)
            return new StandardResultPropertyPanel(DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation);
        if(surface instanceof FailurePolyline)
            return new StandardResultPropertyPanel(perturbations ? DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE
                    : DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation);
        return new StandardResultPropertyPanel(perturbations ? DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE
                : DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation);
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        return situation.getControls(controlSet);
    }

    @Override
    public void select()
    {
        // Both the project's current stage and that stage's current situation are set, so choosing
        // a situation in another stage also switches the current stage.
        situation.getStage().getProject().setCurrentStage(situation.getStage());
        situation.getStage().setCurrentSituation(situation);
    }

    /**
     * Échange la situation avec la précédente de sa phase.
     *
     * @return vrai si la situation a été déplacée.
     */
    public boolean pushUpAction()
    {
        return move(-1);
    }

    /**
     * Échange la situation avec la suivante de sa phase.
     *
     * @return vrai si la situation a été déplacée.
     */
    public boolean pushDownAction()
    {
        return move(1);
    }

    private boolean move(final int offset)
    {
        final Stage stage = situation.getStage();
        final Sequence<Situation> situations = stage.getSituations();
        // The neighbour's index is the situation's position in its stage plus the offset. For
        // example, position 0 with offset -1 gives -1, which the bound check rejects, so the first
        // situation cannot move up.
        final int index = situations.indexOf2(situation) + offset;
        if(index < 0 || index >= situations.size())
            return false;
        final Situation otherSituation = situations.get(index);
        // Swapping the same two situations again restores their order, so one runnable serves as
        // both the action and the reverse action.
        final Runnable switcher = () -> stage.switchSituations(situation, otherSituation);
        // The history label replaces %s with the situation's name, and the edit passes through
        // doo() before the undo manager records it.
        MainFrame.getMainFrame().getUndoManager().addEdit(new TreeEdit(switcher, switcher, Resource.getLabel("situation_deplacee", "%s", situation.getName())).doo());
        // The whole main frame is refreshed after the swap, so the tree and panels show the new
        // order.
        MainFrame.getMainFrame().updateAll();
        return true;
    }
}
