/*
 * Replaces a reinforcement of the current project with a reinforcement family, at the same rank in
 * the project's reinforcement list. The family's members are switched on or off in each stage as
 * the replaced reinforcement was. Each redo stores the stage activations in a ReinforcementMemory
 * before the swap. Undo puts the reinforcement back at the family's rank, resynchronizes, and then
 * restores the stored activations. The project is fetched from ProjectUtils at each call, not at
 * construction.
 */
package evrilio.talren.gui.undo;

import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.Stage;

/**
 * Transformation d'un renforcement en famille de renforcements : la famille prend la place du renforcement dans le
 * projet, et ses membres sont actifs dans les phases où le renforcement l'était.
 */
public class RealReinforcementToFamilyConversionEdit extends IndependantTalrenEdit {

    private final RealReinforcement realReinforcement;
    private final ReinforcementFamily<?, ?> family;
    /**
     * Filled by each redo before the swap and read back by undo, because synchronizing forgets the
     * settings of reinforcements removed from the project.
     */
    private final MemoryEdit.ReinforcementMemory reinforcementMemory = new MemoryEdit.ReinforcementMemory();

    /**
     * Constructeur.
     *
     * @param realReinforcement renforcement transformé, du projet courant
     * @param family famille qui le remplace
     */
    public RealReinforcementToFamilyConversionEdit(final RealReinforcement realReinforcement,
            final ReinforcementFamily<?, ?> family) {
        this.realReinforcement = realReinforcement;
        this.family = family;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        final Project project = ProjectUtils.getProject();
        // The rank is read before the removal, so the reinforcement goes back exactly where the
        // family stood.
        final int index = project.getReinforcements().indexOf2(family);
        project.removeReinforcement(family);
        project.addReinforcement(realReinforcement, index);
        project.synchronizeReinforcements();
        // This runs after synchronizeReinforcements, so the stored activations land on the
        // reinforcement once it is back; signatures no longer valid in the project are skipped.
        reinforcementMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        final Project project = ProjectUtils.getProject();
        reinforcementMemory.store();
        // Activations are read while the reinforcement is still in the project. For example,
        // enabled in stage A and disabled in stage B means every member is enabled in A and
        // disabled in B.
        final Map<Stage, Boolean> enabled = new HashMap<>();
        for (final Stage stage : project.getStages()) {
            enabled.put(stage, stage.isReinforcementEnabled(realReinforcement.getSignature()));
        }
        final int index = project.getReinforcements().indexOf2(realReinforcement);
        project.removeReinforcement(realReinforcement);
        project.addReinforcement(family, index);
        project.synchronizeReinforcements();
        // Setting member activations must follow synchronizeReinforcements, once the family's
        // members are known to the project.
        for (final Stage stage : project.getStages()) {
            for (int i = 0; i < family.getSize(); i++) {
                stage.setReinforcementEnabled(family.getMemberAt(i).getSignature(), enabled.get(stage));
            }
        }
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("transformer_famille") + " \"" + realReinforcement.getName() + "\"";
    }
}
