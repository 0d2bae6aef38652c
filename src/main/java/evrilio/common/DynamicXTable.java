package evrilio.common;

import java.awt.Graphics;

import javax.swing.ListSelectionModel;

import evrilio.common.model.DirectTableModel;

/**
 * {@link XTable} d'un modèle dont les lignes changent avec les données sans qu'il le signale :
 * à chaque affichage, la table relit le nombre de lignes et, s'il a changé, abandonne l'édition
 * et la sélection des lignes disparues puis se redimensionne.
 */
public class DynamicXTable extends XTable {

    private static final long serialVersionUID = 1L;

    private int knownRowCount;

    /**
     * Crée la table.
     *
     * @param model modèle affiché
     */
    public DynamicXTable(DirectTableModel model) {
        super(model);
        knownRowCount = model.getRowCount();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Checked on every paint, so row count changes take effect at the next repaint, not
        // before.
        synchronizeRows();
        super.paintComponent(g);
    }

    // met la table au nombre de lignes du modèle
    private void synchronizeRows() {
        final int rowCount = getModel().getRowCount();
        if (rowCount == knownRowCount) {
            return;
        }
        knownRowCount = rowCount;
        // Only an edit on a row that no longer exists is cancelled.
        if (isEditing() && getEditingRow() >= rowCount) {
            getCellEditor().cancelCellEditing();
        }
        final ListSelectionModel selection = getSelectionModel();
        if (rowCount == 0) {
            selection.clearSelection();
        } else if (selection.getMaxSelectionIndex() >= rowCount) {
            selection.removeSelectionInterval(rowCount, selection.getMaxSelectionIndex());
        }
        resizeAndRepaint();
    }
}
