package evrilio.talren.gui.undo.component;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Case à cocher d'un booléen du modèle : cocher ou décocher écrit le modèle par une édition annulable, avant de
 * prévenir les écouteurs d'action de la case.
 */
public class UndoableCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    /** Source d'un booléen du modèle. */
    public interface BooleanSource {

        /** @return la valeur du modèle */
        boolean getValue();

        /** @param value la nouvelle valeur du modèle */
        void setValue(boolean value);
    }

    private final BooleanSource source;
    private final String presentationName;

    /**
     * Constructeur.
     *
     * @param source source de la valeur
     * @param text texte de la case
     * @param presentationName nom de l'édition
     */
    public UndoableCheckBox(final BooleanSource source, final String text, final String presentationName) {
        super(text, source.getValue());
        this.source = source;
        this.presentationName = presentationName;
    }

    /** Coche la case selon la valeur du modèle. */
    public void updateValueFromSource() {
        setSelected(source.getValue());
    }

    @Override
    protected void fireActionPerformed(final ActionEvent event) {
        // By now the click has toggled the selection, so the model still holds the opposite value
        // and !isSelected() is that old value. setSelected in updateValueFromSource fires no
        // action event, so a refresh records nothing.
        if (isSelected() != source.getValue()) {
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new ValueEdit<>(!isSelected(), isSelected(), source::setValue, presentationName).doo());
            MainFrame.getMainFrame().updateAll();
        }
        // Action listeners always run, and only after the model has been written.
        super.fireActionPerformed(event);
    }
}
