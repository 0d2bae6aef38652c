package evrilio.common.task;

/**
 * Action associée à la sélection d'une {@link Box}.
 */
public interface BoxSelectionAction {
    /** Retourne le panneau affiché pour la boîte sélectionnée. */
    AbstractBoxSelectionActionAssociatedPanel getAssociatedPanel();

    /** Exécute l'action de sélection. */
    void action();
}
