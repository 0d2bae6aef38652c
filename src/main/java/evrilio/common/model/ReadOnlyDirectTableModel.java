package evrilio.common.model;

/**
 * Modèle direct passif en lecture seule, sans tri proposé.
 */
public abstract class ReadOnlyDirectTableModel extends PassiveDirectTableModel {
    private static final long serialVersionUID = 1L;

    /** Retourne faux : aucune cellule n'est modifiable. */
    @Override
    public final boolean isCellEditable(int rowIndex, int columnIndex) {
        // Final, so a subclass cannot make any cell editable again.
        return false;
    }

    /** Refuse la modification : lève {@link UnsupportedOperationException}. */
    @Override
    public final void setValueAt(Object value, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException("read-only table model");
    }

    /** Retourne un tableau vide : aucun tri n'est proposé. */
    @Override
    public Sorter<?>[] getAvailableSorters() {
        // A new empty array on each call, meaning no sort is offered.
        return new Sorter<?>[0];
    }
}
