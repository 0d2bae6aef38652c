package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;

/**
 * Base des volets de propriétés : un panneau qui retient le projet courant à sa création.
 */
public abstract class AbstractPropertyPanel extends JPanel implements PropertyPanel {

    private static final long serialVersionUID = 1L;

    /** Projet courant à la création du volet. */
    protected final Project project = ProjectUtils.getProject();

    /** Constructeur. */
    protected AbstractPropertyPanel() {
        super(new BorderLayout());
    }

    /** @return le projet courant à la création du volet */
    public Project getProject() {
        return project;
    }
}
