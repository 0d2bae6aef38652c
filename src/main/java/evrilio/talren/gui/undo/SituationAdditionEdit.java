/*
 * Adds a situation to a stage at a rank given by the caller; the first redo (through doo) inserts
 * it and undo removes it again. Before removing it, undo clears the stage's current situation if
 * it is this one.
 */
package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Ajout d'une situation à une phase.
 */
public class SituationAdditionEdit extends IndependantTalrenEdit {

    private final Situation situation;
    /**
     * This is the caller-given rank passed to addSituation on each redo; it is not checked against
     * the stage's situation count here.
     */
    private final int index;
    private final Stage stage;

    /**
     * Constructeur.
     *
     * @param situation situation ajoutée
     * @param index rang de la situation dans la phase
     * @param stage phase
     */
    public SituationAdditionEdit(final Situation situation, final int index, final Stage stage) {
        this.situation = situation;
        this.index = index;
        this.stage = stage;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        // This keeps the stage's current situation from pointing at a situation that is no longer
        // in the stage.
        if (stage.getCurrentSituation() == situation) {
            stage.setCurrentSituation(null);
        }
        stage.removeSituation(situation);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        stage.addSituation(situation, index);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("ajouter_situation", new String[] {"%s", situation.getName()});
    }
}
