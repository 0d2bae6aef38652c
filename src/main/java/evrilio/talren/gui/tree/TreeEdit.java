package evrilio.talren.gui.tree;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.talren.gui.undo.IndependantTalrenEdit;

/**
 * Édition de la structure des phases faite depuis l'arbre (ajout, suppression, échange de phases ou de
 * situations), donnée par son action et son action inverse.
 */
public class TreeEdit extends IndependantTalrenEdit
{
    private final Runnable action;
    private final Runnable reverseAction;
    private final String presentationName;

    /**
     * @param action l'action faite et refaite.
     * @param reverseAction l'action qui la défait.
     * @param presentationName le nom de l'édition dans l'historique.
     */
    public TreeEdit(final Runnable action, final Runnable reverseAction, final String presentationName)
    {
        // Nothing runs at construction. The action runs only through redo.
        this.action = action;
        this.reverseAction = reverseAction;
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException
    {
        if(!canUndo())
            throw new CannotUndoException();
        // done is changed only after the runnable returns, so an exception leaves the edit's state
        // as it was.
        reverseAction.run();
        done = false;
    }

    @Override
    public void redo() throws CannotRedoException
    {
        if(!canRedo())
            throw new CannotRedoException();
        // For swaps the action and the reverse action can be the same runnable.
        action.run();
        done = true;
    }

    @Override
    public String getPresentationName()
    {
        return presentationName;
    }

    @Override
    public String getDoneMessage()
    {
        return presentationName;
    }
}
