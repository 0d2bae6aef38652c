package evrilio.common.model;

/**
 * Modèle direct passif : ses lignes suivent les données métier et ne s'ajoutent ni ne se
 * suppriment par la table.
 */
public abstract class PassiveDirectTableModel extends DirectTableModel {
    private static final long serialVersionUID = 1L;

    /** Crée un modèle passif (sans ligne par défaut). */
    protected PassiveDirectTableModel() {
        // A null default row: a passive model never creates rows on its own.
        super(null);
    }

    /** Refuse l'ajout : lève {@link UnsupportedOperationException}. */
    @Override
    public Object[] addRow(Object[] row) {
        // Rows follow the business data, so a caller must change that data rather than the table.
        throw new UnsupportedOperationException("passive table model: rows follow the data");
    }

    /** Refuse la suppression : lève {@link UnsupportedOperationException}. */
    @Override
    public Object[] removeRow(int rowIndex) {
        throw new UnsupportedOperationException("passive table model: rows follow the data");
    }
}
