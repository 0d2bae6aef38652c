package evrilio.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import evrilio.common.model.DirectTableModel;

/**
 * Table d'un {@link DirectTableModel} : les en-têtes portent les infobulles du modèle et la table
 * entière peut être rendue non modifiable, quel que soit le modèle.
 */
public class XTable extends JTable {

    private static final long serialVersionUID = 1L;

    private boolean editable = true;

    /**
     * -1 never equals a row count, so the first size request always invalidates.
     */
    private int laidOutRowCount = -1;

    /**
     * Crée la table.
     *
     * @param model modèle affiché
     */
    public XTable(DirectTableModel model) {
        super(model);
    }

    /** Donne le modèle affiché. */
    public DirectTableModel getDirectTableModel() {
        // Throws ClassCastException if the model was replaced by one that is not a
        // DirectTableModel.
        return (DirectTableModel) getModel();
    }

    /**
     * Donne une colonne par son rang à l'affichage ({@link JTable#getColumn(Object)} la cherche par son identifiant).
     *
     * @param column rang de la colonne
     * @return la colonne
     */
    public TableColumn getColumn(int column) {
        // The column is taken by its place in view order, which changes when columns are moved.
        return getColumnModel().getColumn(column);
    }

    /**
     * Autorise ou interdit la modification des cellules (une édition en cours est annulée).
     *
     * @param editable faux pour interdire toute modification
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Cancelling discards the pending input instead of writing it to the model.
        if (!editable && isEditing()) {
            getCellEditor().cancelCellEditing();
        }
    }

    /**
     * Suit le nombre de lignes du modèle, qui peut changer sans qu'il le signale : la mise en page qui demande la
     * taille (celle du défilement revalidé) refait alors celle de la table.
     */
    @Override
    public Dimension getPreferredSize() {
        // The table is invalidated only when the count changed, not on every size request.
        if (getRowCount() != laidOutRowCount) {
            laidOutRowCount = getRowCount();
            invalidate();
        }
        return super.getPreferredSize();
    }

    /** Une cellule est modifiable si la table l'est et si le modèle l'accepte. */
    @Override
    public boolean isCellEditable(int row, int column) {
        // Both the table flag and the model must allow editing.
        return editable && super.isCellEditable(row, column);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        return new JTableHeader(columnModel) {
            private static final long serialVersionUID = 1L;

            @Override
            public String getToolTipText(MouseEvent event) {
                final int column = columnAtPoint(event.getPoint());
                // columnAtPoint returns -1 when the mouse is over no column.
                if (column < 0) {
                    return null;
                }
                // Tooltips are indexed by model column, so moved columns keep their tooltip.
                final int modelColumn = convertColumnIndexToModel(column);
                final String[] tooltips = getDirectTableModel().getTooltips();
                // A missing or too short tooltip array gives no tooltip.
                return tooltips != null && modelColumn < tooltips.length ? tooltips[modelColumn] : null;
            }
        };
    }

    /**
     * Rendu des nombres d'une table avec le formateur que le modèle donne pour chaque colonne
     * (NaN est laissé vide), avec éventuellement des couleurs de fond alternées par ligne.
     */
    public static class ColumnedFormattedRenderer extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 1L;

        private final DirectTableModel model;
        private final Color[] rowColors;
        private final boolean readOnlyGrayed;

        /**
         * Crée un rendu aligné à droite.
         *
         * @param model modèle qui donne les formateurs des colonnes
         */
        public ColumnedFormattedRenderer(DirectTableModel model) {
            this(model, null, false, false);
        }

        /**
         * Crée un rendu.
         *
         * @param model modèle qui donne les formateurs des colonnes
         * @param rowColors couleurs de fond des lignes non choisies, reprises en boucle (celle de la table si null)
         * @param centered vrai pour centrer les valeurs, faux pour les aligner à droite
         * @param readOnlyGrayed vrai pour écrire en gris les cellules non modifiables
         */
        public ColumnedFormattedRenderer(DirectTableModel model, Color[] rowColors, boolean centered,
                boolean readOnlyGrayed) {
            this.model = model;
            // Null or empty becomes null, so the modulo below never divides by zero. The copy
            // keeps later changes to the caller's array out.
            this.rowColors = rowColors == null || rowColors.length == 0 ? null : rowColors.clone();
            this.readOnlyGrayed = readOnlyGrayed;
            setHorizontalAlignment(centered ? SwingConstants.CENTER : SwingConstants.RIGHT);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Colours are set before the super call: DefaultTableCellRenderer's setters also store
            // the unselected colours, which the super call then applies.
            if (!isSelected) {
                if (rowColors != null) {
                    setBackground(rowColors[row % rowColors.length]);
                }
                if (readOnlyGrayed) {
                    // Uses the table's isCellEditable, so a non-editable XTable grays every cell.
                    setForeground(table.isCellEditable(row, column) ? table.getForeground() : Color.GRAY);
                }
            }
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Formatters are found by model column name, so the view index is converted first.
            // This text replaces the one set by the super call.
            setText(format(value, table.convertColumnIndexToModel(column)));
            return this;
        }

        private String format(Object value, int modelColumn) {
            if (!(value instanceof Number number)) {
                // Values that are not numbers show their text, and null shows as blank.
                return value == null ? "" : value.toString();
            }
            final double d = number.doubleValue();
            if (Double.isNaN(d)) {
                return "";
            }
            final Formatter formatter = model.getFormatterFor(model.getColumnName(modelColumn));
            // Without a formatter the raw number text is shown.
            return formatter == null ? value.toString() : formatter.format(d);
        }
    }

    /**
     * Éditeur de cellules réelles : accepte la virgule ou le point décimal et la notation
     * scientifique ; un texte qui n'est pas un nombre est refusé (bordure rouge, édition maintenue).
     */
    public static class SmartCellEditor extends DefaultCellEditor {

        private static final long serialVersionUID = 1L;
        /**
         * Accepts "12", "12.", ".5" and "-1.5e3". Rejects "NaN", "Infinity", hex and grouped
         * digits such as "1.000.5".
         */
        private static final Pattern NUMBER = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
        private static final Border ERROR_BORDER = BorderFactory.createLineBorder(Color.RED);

        private final Border normalBorder;
        private Double value;

        /** Crée l'éditeur. */
        public SmartCellEditor() {
            super(new JTextField());
            final JTextField field = (JTextField) getComponent();
            field.setHorizontalAlignment(SwingConstants.RIGHT);
            // The original border is kept so it can be restored after a refused entry.
            normalBorder = field.getBorder();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            final JTextField field = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row,
                    column);
            // Clears a red border left from an earlier refused entry.
            field.setBorder(normalBorder);
            // Plain text without an exponent: 1.5E-7 shows as "0.00000015" and 2.0 as "2". NaN and
            // infinities show as empty.
            field.setText(value instanceof Number number && Double.isFinite(number.doubleValue())
                    ? BigDecimal.valueOf(number.doubleValue()).stripTrailingZeros().toPlainString() : "");
            // The editor value stays null until a stop succeeds.
            this.value = null;
            return field;
        }

        @Override
        public boolean stopCellEditing() {
            final JTextField field = (JTextField) getComponent();
            // A comma becomes a decimal point, so "3,5" reads as 3.5.
            final String text = field.getText().trim().replace(',', '.');
            if (!NUMBER.matcher(text).matches()) {
                field.setBorder(ERROR_BORDER);
                // Returning false keeps the editor open.
                return false;
            }
            // The pattern admits only valid double literals. An exponent too large gives Infinity,
            // which is accepted.
            value = Double.valueOf(text);
            field.setBorder(normalBorder);
            // The super call ends the edit. The table then reads getCellEditorValue.
            return super.stopCellEditing();
        }

        /** Donne le réel saisi. */
        @Override
        public Object getCellEditorValue() {
            return value;
        }
    }
}
