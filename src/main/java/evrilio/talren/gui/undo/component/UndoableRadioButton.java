package evrilio.talren.gui.undo.component;

import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Bouton radio d'une constante énumérée, dans le groupe des boutons de toutes les constantes : choisir un bouton
 * écrit sa constante dans le modèle par une édition annulable, avant de prévenir les écouteurs d'action du bouton.
 *
 * @param <E> type énuméré
 */
public class UndoableRadioButton<E extends Enum<E>> extends JRadioButton implements UndoableEnumComponent<E> {

    private static final long serialVersionUID = 1L;

    private final EnumSource<E> source;
    private final E value;
    private final String presentationName;
    /**
     * All buttons from one createRadioButtons call share this array, so any one of them can
     * refresh the whole group.
     */
    private final UndoableRadioButton<E>[] group;

    private UndoableRadioButton(final EnumSource<E> source, final E value, final String presentationName,
            final UndoableRadioButton<E>[] group) {
        super(value.toString());
        this.source = source;
        this.value = value;
        this.presentationName = presentationName;
        this.group = group;
    }

    /**
     * Crée les boutons, groupés, des constantes d'une énumération, dans leur ordre.
     *
     * @param <E> type énuméré
     * @param source source de la valeur
     * @param enumClass classe de l'énumération
     * @param presentationName nom de l'édition
     * @return les boutons, un par constante
     */
    @SuppressWarnings("unchecked")
    public static <E extends Enum<E>> UndoableRadioButton<E>[] createRadioButtons(final EnumSource<E> source,
            final Class<E> enumClass, final String presentationName) {
        final E[] values = enumClass.getEnumConstants();
        final UndoableRadioButton<E>[] buttons = new UndoableRadioButton[values.length];
        final ButtonGroup buttonGroup = new ButtonGroup();
        for (int i = 0; i < values.length; i++) {
            // The array is handed over before it is full. It is only read later, once the loop has
            // filled it.
            buttons[i] = new UndoableRadioButton<>(source, values[i], presentationName, buttons);
            buttonGroup.add(buttons[i]);
        }
        // One call refreshes every button. An enum with no constants makes buttons[0] throw.
        buttons[0].updateValueFromSource();
        return buttons;
    }

    /** Choisit, dans le groupe, le bouton de la valeur du modèle. */
    @Override
    public void updateValueFromSource() {
        final E current = source.getValue();
        for (final UndoableRadioButton<E> button : group) {
            // Enum constants are singletons, so == is enough.
            button.setSelected(button.value == current);
        }
    }

    @Override
    protected void fireActionPerformed(final ActionEvent event) {
        final E oldValue = source.getValue();
        // Clicking the button that is already chosen also fires an action. This check records an
        // edit only when a different constant is chosen.
        if (isSelected() && value != oldValue) {
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new ValueEdit<>(oldValue, value, source::setValue, presentationName).doo());
            MainFrame.getMainFrame().updateAll();
        }
        super.fireActionPerformed(event);
    }
}
