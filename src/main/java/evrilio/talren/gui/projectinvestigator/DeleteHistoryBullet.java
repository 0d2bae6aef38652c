package evrilio.talren.gui.projectinvestigator;

import evrilio.common.projectinvestigator.ImageType;
import evrilio.common.projectinvestigator.MessageType;

/**
 * The bullet which deletes the history of recent projects.
 */
public class DeleteHistoryBullet extends ActionBullet {
    /**
     * Creates the bullet.
     *
     * @param projectInvestigator the project investigator
     */
    public DeleteHistoryBullet(ProjectInvestigator projectInvestigator) {
        super(projectInvestigator, ImageType.DELETE_HISTORY_ICON, MessageType.DELETE_HISTORY_LABEL);
    }

    @Override
    protected void action() {
        // Unlike the other actions, this one cannot be vetoed, since no VetoException is declared.
        projectInvestigator.deleteHistory();
    }
}
