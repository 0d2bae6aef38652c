package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;

/**
 * Noeud des renforcements du projet.
 */
public class ReinforcementNode extends TalrenNode
{
    private final Project project;

    public ReinforcementNode(final Project project)
    {
        super(project);
        this.project = project;
    }

    @Override
    public String toString()
    {
        return Resource.getLabel("renforcements");
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new ReinforcementPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        // Delegates to the nested controller so the tree and the check before a calculation give
        // the same controls.
        return new ExternalizableReinforcementController(project).getControls(controlSet);
    }

    /**
     * Contrôles des renforcements d'un projet, utilisables hors de l'arbre (avant un calcul).
     */
    public static class ExternalizableReinforcementController
    {
        private final Project project;

        public ExternalizableReinforcementController(final Project project)
        {
            this.project = project;
        }

        /**
         * Ajoute les contrôles de chacune des renforcements.
         *
         * @param controlSet l'ensemble à compléter.
         * @return le même ensemble.
         */
        public ControlSet getControls(final ControlSet controlSet)
        {
            // Each reinforcement adds its own controls to the shared set. A project without
            // reinforcements leaves the set unchanged.
            for(final Reinforcement reinforcement : project.getReinforcements())
                reinforcement.getControls(controlSet);
            return controlSet;
        }
    }
}
