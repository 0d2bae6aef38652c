package evrilio.common.task;

import javax.swing.JPanel;

/**
 * Panneau affiché lors de la sélection d'une {@link Box}.
 */
public abstract class AbstractBoxSelectionActionAssociatedPanel extends JPanel {
    /**
     * The panel must be refreshed through updatePanel when its box changes.
     */
    private static final long serialVersionUID = 1L;

    /** Met à jour le contenu du panneau. */
    public abstract void updatePanel();
}
