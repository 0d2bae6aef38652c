package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.AbstractCachedControl;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.EmptyPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Noeud des murs d'un projet de calcul de mur.
 */
public class WallNode extends TalrenNode
{
    private final Project project;

    public WallNode(final Project project)
    {
        super(project);
        this.project = project;
    }

    @Override
    public String toString()
    {
        return Resource.getLabel("mur");
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        // This node shows no properties of its own.
        return new EmptyPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        return new ExternalizableWallController(project).getControls(controlSet);
    }

    /**
     * Contrôles des murs d'un projet de calcul de mur, utilisables hors de l'arbre (avant un calcul).
     */
    public static class ExternalizableWallController
    {
        private final Project project;

        public ExternalizableWallController(final Project project)
        {
            this.project = project;
        }

        /**
         * Ajoute le contrôle de la présence d'un mur.
         *
         * @param controlSet l'ensemble à compléter.
         * @return le même ensemble.
         */
        public ControlSet getControls(final ControlSet controlSet)
        {
            // Adds a single control, whatever the number of walls.
            controlSet.addControl(new ProjectWithoutWallError(project));
            return controlSet;
        }
    }

    /**
     * Erreur : le projet de calcul de mur n'a pas de mur.
     */
    private static class ProjectWithoutWallError extends AbstractCachedControl<Project>
    {
        ProjectWithoutWallError(final Project project)
        {
            super(project);
        }

        @Override
        protected boolean isPassedImpl()
        {
            // Passes as soon as the project has at least one wall.
            return !controllable.getWalls().isEmpty();
        }

        @Override
        public ControlGravity getGravity()
        {
            // Always an error, so a node with a missing wall reports the strongest gravity of its
            // controls if ERROR comes first in ControlGravity.
            return ControlGravity.ERROR;
        }

        @Override
        public String getMessage()
        {
            return Resource.getLabel("mur_non_defini_erreur");
        }
    }
}
