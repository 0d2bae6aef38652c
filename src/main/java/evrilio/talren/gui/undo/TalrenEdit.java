package evrilio.talren.gui.undo;

import javax.swing.undo.AbstractUndoableEdit;

import evrilio.common.Resource;

/**
 * Édition annulable du modèle de Talren. Une édition est faite une première fois par {@link #doo()}, puis
 * défaite ({@link #undo()}) et refaite ({@link #redo()}) par le gestionnaire d'annulation ; le champ
 * {@link #done} dit si elle est faite.
 */
public abstract class TalrenEdit extends AbstractUndoableEdit {

    /** Vrai quand l'édition est faite, faux quand elle est défaite (ou pas encore faite). */
    protected boolean done;

    /**
     * Fait l'édition pour la première fois.
     *
     * @return cette édition, faite, à confier au gestionnaire d'annulation
     */
    public TalrenEdit doo() {
        // The first doing goes through redo and its canRedo check, so calling doo a second time
        // throws CannotRedoException.
        redo();
        return this;
    }

    @Override
    public boolean canUndo() {
        // Only done decides this; AbstractUndoableEdit's own flags are not consulted. The shown
        // undo and redo methods set done themselves.
        return done;
    }

    @Override
    public boolean canRedo() {
        return !done;
    }

    /**
     * Donne le message de l'historique quand l'édition est faite.
     *
     * @return le message
     */
    public String getDoneMessage() {
        return Resource.getLabel("projet_modifie");
    }
}
