package evrilio.common.model;

import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import evrilio.common.Formatter;

/**
 * Modèle de table qui lit et écrit directement les objets métier : les sous-classes donnent les
 * colonnes, les valeurs, les infobulles, les formats et l'ajout ou la suppression de lignes.
 */
public abstract class DirectTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    private final Object[] defaultRow;

    /**
     * Crée un modèle.
     *
     * @param defaultRow valeurs de la ligne ajoutée par {@link #addDefaultRow()}
     */
    protected DirectTableModel(Object[] defaultRow) {
        // Null becomes an empty row. The copy is shallow, so later changes to the caller's array
        // do not alter the default.
        this.defaultRow = defaultRow == null ? new Object[0] : defaultRow.clone();
    }

    /**
     * Ajoute une ligne.
     *
     * @param row valeurs de la ligne
     * @return la ligne ajoutée
     */
    public abstract Object[] addRow(Object[] row);

    /**
     * Supprime une ligne.
     *
     * @param rowIndex indice de la ligne
     * @return les valeurs de la ligne supprimée, ou null si elle ne peut pas l'être
     */
    public abstract Object[] removeRow(int rowIndex);

    /** Ajoute une copie de la ligne par défaut. */
    public void addDefaultRow() {
        // Each call adds a fresh shallow copy, so subclasses may keep or change the row without
        // touching the default.
        addRow(defaultRow.clone());
    }

    /** Supprime toutes les lignes, de la dernière à la première. */
    public void removeAllRows() {
        // Going backwards means each removal leaves the indices of rows still to visit unchanged.
        // A row whose removeRow returns null stays.
        for (int i = getRowCount() - 1; i >= 0; i--) {
            removeRow(i);
        }
    }

    /**
     * Retourne les valeurs d'une ligne, colonne par colonne.
     *
     * @param rowIndex indice de la ligne
     * @return les valeurs de la ligne
     */
    public Object[] getRow(int rowIndex) {
        // The row width follows getColumnCount at call time.
        Object[] row = new Object[getColumnCount()];
        for (int c = 0; c < row.length; c++) {
            row[c] = getValueAt(rowIndex, c);
        }
        return row;
    }

    /**
     * Prévient les écouteurs d'un changement, décrit comme les arguments de
     * {@link TableModelEvent} : {}, {ligne}, {première, dernière}, {première, dernière, colonne}
     * ou {première, dernière, colonne, type} (colonne -1 : toutes ; type 1 : insertion,
     * -1 : suppression, 0 : mise à jour).
     *
     * @param args description du changement
     */
    protected void fireTableModelChanged(int[] args) {
        TableModelEvent event;
        // Zero args means all table data changed. One arg means that single row was updated.
        // Beyond four args, only the first four count. Example: {2, 5, -1, 1} means rows 2 to 5
        // were inserted, all columns.
        switch (args.length) {
        case 0:
            event = new TableModelEvent(this);
            break;
        case 1:
            event = new TableModelEvent(this, args[0]);
            break;
        case 2:
            event = new TableModelEvent(this, args[0], args[1]);
            break;
        case 3:
            event = new TableModelEvent(this, args[0], args[1], args[2]);
            break;
        default:
            event = new TableModelEvent(this, args[0], args[1], args[2], args[3]);
        }
        fireTableChanged(event);
    }

    /** Retourne les infobulles des colonnes. */
    public abstract String[] getTooltips();

    /**
     * Retourne le format des valeurs d'une colonne, ou null si aucun.
     *
     * @param columnName nom de la colonne
     * @return le format ou null
     */
    public abstract Formatter getFormatterFor(String columnName);

    /**
     * Retourne une description textuelle de la ligne (éventuellement vide).
     *
     * @param rowIndex indice de la ligne
     * @return la description
     */
    public abstract String getStringForRow(int rowIndex);

    /** Retourne les tris proposés pour ce modèle. */
    public abstract Sorter<?>[] getAvailableSorters();

    /**
     * Tri proposé pour les lignes d'un modèle.
     *
     * @param <T> type des éléments comparés
     */
    public interface Sorter<T> extends Comparator<T> {
    }
}
