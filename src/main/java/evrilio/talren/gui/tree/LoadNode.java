package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.talren.business.Load;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.LoadPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Noeud des surcharges du projet.
 */
public class LoadNode extends TalrenNode
{
    private final Project project;

    public LoadNode(final Project project)
    {
        super(project);
        this.project = project;
    }

    @Override
    public String toString()
    {
        return Resource.getLabel("surcharges");
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new LoadPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        // Delegates to the nested controller so the tree and the check before a calculation give
        // the same controls.
        return new ExternalizableLoadController(project).getControls(controlSet);
    }

    /**
     * Contrôles des surcharges d'un projet, utilisables hors de l'arbre (avant un calcul).
     */
    public static class ExternalizableLoadController
    {
        private final Project project;

        public ExternalizableLoadController(final Project project)
        {
            this.project = project;
        }

        /**
         * Ajoute les contrôles de chacune des surcharges.
         *
         * @param controlSet l'ensemble à compléter.
         * @return le même ensemble.
         */
        public ControlSet getControls(final ControlSet controlSet)
        {
            // Each load adds its own controls to the shared set. A project without loads leaves
            // the set unchanged.
            for(final Load load : project.getLoads())
                load.getControls(controlSet);
            return controlSet;
        }
    }
}
