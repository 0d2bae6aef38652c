/*
 * Removes a situation from a stage and, on undo, puts it back at the rank it held when the edit
 * was built. Redo clears the stage's current situation first if it is the one removed.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Suppression d'une situation d'une phase.
 */
public class SituationDeletionEdit extends IndependantTalrenEdit {

    private final Situation situation;
    private final Stage stage;
    private final int index;

    /**
     * Constructeur. À construire avant de modifier la phase : le rang de la situation est lu ici.
     *
     * @param situation situation supprimée
     * @param stage phase
     */
    public SituationDeletionEdit(final Situation situation, final Stage stage) {
        this.situation = situation;
        this.stage = stage;
        // The rank is read before any removal. With situations [S0, S1, S2], deleting S1 stores 1,
        // and undo reinserts S1 between S0 and S2.
        index = stage.getSituations().indexOf2(situation);
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.addSituation(situation, index);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // This keeps the stage's current situation from pointing at the removed situation.
        if (stage.getCurrentSituation() == situation) {
            stage.setCurrentSituation(null);
        }
        stage.removeSituation(situation);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_situation", new String[] {"%s", situation.getName()});
    }
}
