package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Action d'une touche d'un tableau qui valide la cellule en édition et ouvre en édition la cellule modifiable
 * suivante (précédente avec Maj) : à droite pour Tab, en dessous pour les autres touches. Au bout du tableau, le
 * focus passe au composant suivant s'il est donné, sinon le parcours reprend à l'autre bout.
 */
public class EditableCellFocusAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final JTable table;
    private final boolean backward;
    private final boolean alongRows;
    private final JComponent nextComponent;

    /**
     * @param table tableau
     * @param keyStroke touche
     */
    public EditableCellFocusAction(final JTable table, final KeyStroke keyStroke) {
        this(table, keyStroke, null);
    }

    /**
     * @param table tableau
     * @param keyStroke touche
     * @param nextComponent composant qui prend le focus au bout du tableau, ou null
     */
    public EditableCellFocusAction(final JTable table, final KeyStroke keyStroke, final JComponent nextComponent) {
        this.table = table;
        // Holding Shift reverses the direction of travel.
        this.backward = (keyStroke.getModifiers() & InputEvent.SHIFT_DOWN_MASK) != 0;
        // Tab moves along rows. Every other key moves down columns.
        this.alongRows = keyStroke.getKeyCode() == KeyEvent.VK_TAB;
        this.nextComponent = nextComponent;
        // The action key includes the keystroke, so Enter and Shift Enter on the same table don't
        // overwrite each other's action.
        final String key = "editableCellFocus " + keyStroke;
        // This input map still sees the key while the cell editor has focus.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
        table.getActionMap().put(key, this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // A cell whose editor refuses the value keeps focus, and nothing moves.
        if (table.isEditing() && !table.getCellEditor().stopCellEditing()) {
            return; // saisie refusée : la cellule reste en édition
        }
        final int rows = table.getRowCount();
        final int columns = table.getColumnCount();
        final int count = rows * columns;
        // Cells are numbered in travel order: row × columns + column along rows, or column × rows
        // + row down columns. With 3 rows and 4 columns, cell (1, 2) is 6 for Tab and 7 for Enter.
        // With no selection, travel starts from cell (0, 0).
        int index = Math.max(table.getSelectedRow(), 0) * columns + Math.max(table.getSelectedColumn(), 0);
        if (!alongRows) {
            index = Math.max(table.getSelectedColumn(), 0) * rows + Math.max(table.getSelectedRow(), 0);
        }
        // The loop takes at most one step per cell, so a table with no editable cell ends it. An
        // empty table skips it entirely.
        for (int i = 0; i < count; i++) {
            index += backward ? -1 : 1;
            // Stepping past either end hands focus to the next component when one is given.
            if ((index < 0 || index >= count) && nextComponent != null) {
                nextComponent.requestFocusInWindow();
                return;
            }
            // Otherwise the index wraps around: -1 becomes count - 1, and count becomes 0.
            index = (index + count) % count;
            final int row = alongRows ? index / columns : index % rows;
            final int column = alongRows ? index % columns : index / rows;
            if (table.isCellEditable(row, column)) {
                table.changeSelection(row, column, false, false);
                if (table.editCellAt(row, column)) {
                    final Component editor = table.getEditorComponent();
                    if (editor != null) {
                        editor.requestFocusInWindow();
                    }
                }
                return;
            }
        }
        if (nextComponent != null) {
            nextComponent.requestFocusInWindow();
        }
    }
}
