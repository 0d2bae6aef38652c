package evrilio.talren.gui.tree;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ProjectTooMuchPointsWarning;
import evrilio.talren.business.control.ProjectTooMuchSegmentsWarning;
import evrilio.talren.gui.propertypanel.GeometryPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Noeud de la géométrie du projet (points, segments, polygones).
 */
public class GeometryNode extends TalrenNode
{
    private final Project project;

    /**
     * The project is both the node's user object and the source of its controls.
     */
    public GeometryNode(final Project project)
    {
        super(project);
        this.project = project;
    }

    @Override
    public String toString()
    {
        return Resource.getLabel("geometrie");
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new GeometryPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        // A new controller is made on each call, so the tree and the check before a calculation
        // add the same two warnings.
        return new ExternalizableGeometryController(project).getControls(controlSet);
    }

    /**
     * Contrôles de la géométrie d'un projet, utilisables hors de l'arbre (avant un calcul).
     */
    public static class ExternalizableGeometryController
    {
        private final Project project;

        public ExternalizableGeometryController(final Project project)
        {
            this.project = project;
        }

        /**
         * Ajoute les contrôles du nombre de points et de segments.
         *
         * @param controlSet l'ensemble à compléter.
         * @return le même ensemble.
         */
        public ControlSet getControls(final ControlSet controlSet)
        {
            // Only these two count warnings are added. The same set is returned so calls can be
            // chained.
            controlSet.addControl(new ProjectTooMuchPointsWarning(project));
            controlSet.addControl(new ProjectTooMuchSegmentsWarning(project));
            return controlSet;
        }
    }
}
