/*
 * Shows the project itself as a tree node. Its label names the project's file, or uses a
 * new-project label, its panel is empty, and its controls come straight from the project.
 */
package evrilio.talren.gui.tree;

import java.io.File;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.propertypanel.EmptyPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Noeud racine de l'arbre : le projet.
 */
public class ProjectNode extends TalrenNode
{
    private final Project project;

    public ProjectNode(final Project project)
    {
        super(project);
        this.project = project;
    }

    @Override
    public String toString()
    {
        final File file = project.getFile();
        // A project that has never been saved has no file, so the label falls back to the
        // new-project key instead of a file name.
        return Resource.getLabel("projet") + " : " + (file != null ? file.getName() : Resource.getLabel("nouveau_projet"));
    }

    @Override
    public PropertyPanel createPropertyPanel()
    {
        return new EmptyPropertyPanel();
    }

    @Override
    public ControlSet getControls(final ControlSet controlSet)
    {
        return project.getControls(controlSet);
    }
}
