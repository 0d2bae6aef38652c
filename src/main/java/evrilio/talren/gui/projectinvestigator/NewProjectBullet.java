package evrilio.talren.gui.projectinvestigator;

import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;

/**
 * The bullet which creates a new project.
 */
public class NewProjectBullet extends ActionBullet {
    /**
     * Creates the bullet.
     *
     * @param projectInvestigator the project investigator
     */
    public NewProjectBullet(ProjectInvestigator projectInvestigator) {
        super(projectInvestigator, ImageType.NEW_PROJECT_ICON, MessageType.NEW_PROJECT_LABEL);
    }

    @Override
    protected void action() throws VetoException {
        projectInvestigator.newProject();
        // The history line is added only when a project is open after newProject. A veto skips
        // both steps, because the exception propagates to mouseClicked.
        if (projectInvestigator.isProjectOpened()) {
            projectInvestigator.addProjectCreatedHistoryLine();
        }
    }
}
