package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;

/**
 * Gestionnaire d'annulation de la fenêtre principale. Après chaque édition ajoutée, défaite ou refaite, il lance les
 * tâches additionnelles ; après une annulation ou un rétablissement, il dit si le projet est revenu à son état
 * enregistré (la dernière édition faite est alors celle de l'enregistrement, {@link MainFrame#getSavedEdit()}) et met
 * à jour la fenêtre.
 */
public class TalrenUndoManager extends UndoManager {

    /**
     * The tasks run in the order they were added, after every add, undo and redo.
     */
    private final List2<Runnable> additionalTasks = new SmartList<>();

    /**
     * Ajoute une tâche lancée après chaque édition ajoutée, défaite ou refaite.
     *
     * @param task tâche
     * @return ce gestionnaire
     */
    public TalrenUndoManager addAdditionalTask(final Runnable task) {
        additionalTasks.add(task);
        return this;
    }

    /**
     * Donne la dernière édition faite, celle que défera la prochaine annulation.
     *
     * @return l'édition, ou null s'il n'y en a pas
     */
    public synchronized TalrenEdit getLastDoneEdit() {
        final UndoableEdit edit = editToBeUndone();
        // The last edit is null when it is not a TalrenEdit, or when there is nothing to undo.
        return edit instanceof TalrenEdit ? (TalrenEdit) edit : null;
    }

    @Override
    public synchronized boolean addEdit(final UndoableEdit edit) {
        // The tasks and the history line run even when the edit was not added.
        final boolean added = super.addEdit(edit);
        runAdditionalTasks();
        if (edit instanceof TalrenEdit) {
            MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(((TalrenEdit) edit).getDoneMessage());
        }
        return added;
    }

    @Override
    public synchronized void undo() throws CannotUndoException {
        // The name is read before undoing; afterwards the manager would give the name of the next
        // edit.
        final String name = getUndoPresentationName();
        super.undo();
        afterUndoOrRedo(name);
    }

    @Override
    public synchronized void redo() throws CannotRedoException {
        final String name = getRedoPresentationName();
        super.redo();
        afterUndoOrRedo(name);
    }

    private void afterUndoOrRedo(final String historyLine) {
        runAdditionalTasks();
        // When the last done edit is the one that was saved, the project is back to its saved
        // state. Example: save after edit A, do B, then undo. A is last again, so the modified
        // flag is reset. With no project loaded, this check is skipped.
        if (!ProjectUtils.getProject().isNull() && getLastDoneEdit() == MainFrame.getMainFrame().getSavedEdit()) {
            ProjectUtils.getProject().resetModified();
        }
        // The history line uses the name read before the change, that is the edit just undone or
        // redone.
        MainFrame.getMainFrame().getCartouchePanel().addHistoryLine(historyLine);
        MainFrame.getMainFrame().updateAll();
    }

    private void runAdditionalTasks() {
        for (final Runnable task : additionalTasks) {
            task.run();
        }
    }
}
