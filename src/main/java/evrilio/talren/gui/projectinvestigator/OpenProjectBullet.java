package evrilio.talren.gui.projectinvestigator;

import evrilio.common.VetoException;
import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;

/**
 * The bullet which asks the user for a project to open.
 */
public class OpenProjectBullet extends ActionBullet {
    /**
     * Creates the bullet.
     *
     * @param projectInvestigator the project investigator
     */
    public OpenProjectBullet(ProjectInvestigator projectInvestigator) {
        super(projectInvestigator, ImageType.OPEN_PROJECT_ICON, MessageType.OPEN_PROJECT_LABEL);
    }

    @Override
    protected void action() throws VetoException {
        projectInvestigator.openProject();
        // The history line is added only when a project is open after openProject. A veto
        // propagates and skips it.
        if (projectInvestigator.isProjectOpened()) {
            projectInvestigator.addProjectOpenedHistoryLine();
        }
    }
}
